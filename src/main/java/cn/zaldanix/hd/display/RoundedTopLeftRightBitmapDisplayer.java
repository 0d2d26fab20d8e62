/*
 * Serves as a Universal Image Loader displayer that lays the bitmap out the way the ImageView's
 * scale type would, then rounds only its top corners. roundTopCorners first picks, for each scale
 * type, a src rectangle in the bitmap, a dst rectangle in the output, and the output size iw by
 * ih. It then paints a mask, a rounded rectangle over dst plus a plain rectangle over its lower
 * half, and draws the bitmap through the mask with SRC_IN. If memory runs out, the original bitmap
 * is returned.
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
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

public class RoundedTopLeftRightBitmapDisplayer implements BitmapDisplayer {
	/**
	 * Corner radius in pixels, passed to drawRoundRect as both its x and y radius.
	 */
	private final int radius;

	public RoundedTopLeftRightBitmapDisplayer(int radius) {
		this.radius = radius;
	}

	private static Bitmap roundTopCorners(Bitmap bitmap, ImageView imageView, int radius) {
    	int bw = bitmap.getWidth(), bh = bitmap.getHeight();
    	int iw = imageView.getWidth(), ih = imageView.getHeight();
    	
    	// Zero sizes from an unmeasured view fall back to the bitmap's own size.
    	iw = iw <= 0 ? bw:iw;
    	ih = ih <= 0 ? bh:ih;	
    	
    	Rect src, dst;
    	
    	ScaleType scaleType = imageView.getScaleType();
    	switch (scaleType) {
		// Uses the same centred crop as the circle displayer; the output then takes the crop's
		// size rather than the view's.
		case CENTER_CROP: {
			float baspect = (float)bw/(float)bh;
			float iaspect = (float)iw/(float)ih;
			int offX=0, offY=0;
			if(iaspect>baspect) {
				int outer = (int)((float)ih*((float)bw/(float)iw));
				offY=(bh-outer)/2;
				bh = outer;
			}
			else {
				int outer = (int)((float)bh/(float)ih*(float)iw);
				offX=(bw-outer)/2;
				bw = outer;
			}
			
			src = new Rect(offX, offY, offX+bw, offY+bh);

			// Make target size equal to draw rect size
			iw = bw;
			ih = bh;
			dst = new Rect(0, 0, iw, ih);			
			break;
		}
		// Stretches the whole bitmap to the view size, without regard to aspect ratio.
		case FIT_XY: {
			src = new Rect(0, 0, bw, bh);
			dst = new Rect(0, 0, iw, ih);
			
			break;
		}
		// MATRIX is treated like CENTER: an unscaled, centred window at most the view's size.
		// Example: a 300x300 bitmap in a 100x200 view gives a 100x200 window at offset (100, 50).
		case CENTER:
		case MATRIX: {
			iw = Math.min(iw, bw);
			ih = Math.min(ih, bh);
			int offX = (bw-iw)/2;
			int offY = (bh-ih)/2;
			src = new Rect(offX, offY, iw+offX, ih+offY);
			dst = new Rect(0, 0, iw, ih);
			
			break;			
		}
		// Only shrinks, never enlarges, and centres the result in a view-sized output, so the
		// margins stay transparent. Example: a 400x200 bitmap in a 100x100 view gives a 100x50
		// target at offset (0, 25).
		case CENTER_INSIDE: {
			float bratio = (float)bw/(float)bh;
			float iratio = (float)iw/(float)ih;

			int targetWidth;
			int targetHeight;
			if (iratio > bratio) {
				targetHeight = Math.min(ih, bh);
				targetWidth = (int) (bw / ((float)bh / targetHeight));
			} else {
				targetWidth = Math.min(iw, bw);
				targetHeight = (int) (bh / ((float)bw / targetWidth));
			}
			int offX = (iw - targetWidth)/2;
			int offY = (ih - targetHeight)/2;
			src = new Rect(0, 0, bw, bh);
			dst = new Rect(offX, offY, targetWidth + offX, targetHeight + offY);
			

			break;
		}
		// Scales the image to fill one view dimension, which can enlarge it. Example: a 400x200
		// bitmap in a 300x300 view gives 300x150, and the output shrinks to that size.
		case FIT_CENTER:
		default: {
			float bratio = (float)bw/(float)bh;
			float iratio = (float)iw/(float)ih;
			int targetWidth = iw;
			int targetHeight = ih;
			if(iratio > bratio) {
				targetWidth = (int)(bw/((float)bh/targetHeight));
			} else {
				targetHeight = (int)(bh/((float)bw/targetWidth));
			}
			src = new Rect(0, 0, bw, bh);
			dst = new Rect(0, 0, targetWidth, targetHeight);
			// Output size follows the scaled image
			iw = targetWidth;
			ih = targetHeight;
		}
    	}
    	
    	
    	
        try {
            final Bitmap output = Bitmap.createBitmap(iw, ih, Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final RectF rectF = new RectF(dst);

            paint.setAntiAlias(true);
            // Fills the output with transparent pixels, so any area outside the mask stays empty.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            
            // Covers the lower half of dst, so rounding survives only on the top edge.
            Rect bottomRect = new Rect(dst.left, dst.centerY(), dst.right, dst.bottom);
            
            canvas.drawRoundRect(rectF, radius, radius, paint);
            
            // Square off the bottom corners so only the top ones stay rounded
            canvas.drawRect(bottomRect, paint);
            
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            // Scales src into dst, and SRC_IN keeps only the pixels that fall on the painted mask.
            canvas.drawBitmap(bitmap, src, rectF, paint);
            bitmap = output;
        } catch (OutOfMemoryError e) {
            L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
        }

        return bitmap;
    }
	

	@Override
	public final Bitmap display(Bitmap bitmap, ImageView imageView) {
		bitmap = roundTopCorners(bitmap, imageView, radius);
        imageView.setImageBitmap(bitmap);
        return bitmap;
	}

}
