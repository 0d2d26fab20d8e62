/*
 * Serves as a Universal Image Loader displayer: display passes the bitmap to cropToCircle and puts
 * the result on the ImageView. cropToCircle takes a centred window of the bitmap with the view's
 * aspect ratio, copies it unscaled into a new transparent bitmap, and keeps only the pixels inside
 * a centred circle. The output is as large as the cropped window, not the view. If memory runs
 * out, the original bitmap is returned and shown instead.
 */
package cn.zaldanix.hd.display;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

/**
 * 圆形裁切
 *
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
	
	/**
	 * 圆形裁切
	 * @param bitmap
	 * @param imageView
	 * @return 裁切后的bitmap
	 */
	private static Bitmap cropToCircle(Bitmap bitmap, ImageView imageView) {
    	int bw = bitmap.getWidth(), bh = bitmap.getHeight();
    	int iw = imageView.getWidth(), ih = imageView.getHeight();
    	// A view that has not been measured reports 0, so the bitmap's own size is used; its
    	// aspect ratio then matches and no crop happens.
    	iw = iw <= 0 ? bw:iw;
    	ih = ih <= 0 ? bh:ih;	
    	float baspect = (float)bw/(float)bh;
    	float iaspect = (float)iw/(float)ih;
    	int offX=0, offY=0;
    	// Example: a 200x400 bitmap in a 200x100 view gives iaspect 2 > baspect 0.5, so outer =
    	// 100*(200/200) = 100, offY = 150 and bh = 100. A 400x200 bitmap in a 100x100 view takes
    	// the else branch: outer = 200/100*100 = 200, offX = 100 and bw = 200.
    	if(iaspect>baspect) {
    		int outer = (int)((float)ih*((float)bw/(float)iw));//按源始的宽度等比例放宽高度
    		offY=(bh-outer)/2;//居中裁切
    		bh = outer;
    	}
    	else {
    		int outer = (int)((float)bh/(float)ih*(float)iw);//比例按源始的高度来定，等比例缩小目标的宽
    		offX=(bw-outer)/2;
    		bw = outer;
    	}
    	
    	
    	// src and rect are the same size, so drawBitmap copies the window without scaling.
    	Rect src = new Rect(offX, offY, offX+bw, offY+bh);
        final Rect rect = new Rect(0, 0, bw, bh);
        
    	
        try {
            final Bitmap output = Bitmap.createBitmap(bw, bh, Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            // The circle's diameter equals the cropped image's shorter side.
            canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(bw, bh)/2, paint);
            // With SRC_IN, the bitmap drawn next keeps only the pixels where the black circle was
            // painted, and the rest stays transparent.
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, rectF, paint);
            bitmap = output;
        } catch (OutOfMemoryError e) {
            // On failure, bitmap still refers to the input, so the uncropped image is returned.
            L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
        }

        return bitmap;
    }
	

	@Override
	public final Bitmap display(Bitmap bitmap, ImageView imageView) {
		bitmap = cropToCircle(bitmap, imageView);
        imageView.setImageBitmap(bitmap);
        return bitmap;
	}

}
