/*
 * Supplies image pages for a ViewPager from a list of detail images, showing at most the first
 * five. Each page inflates a layout, loads its image URL through the shared ImageLoader and is
 * added to the container; destroyItem removes that same view. The constructor initializes the
 * shared ImageLoader with its own configuration before any page is requested.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.LvyeHdDetail;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class LvYePagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private List<LvyeHdDetail.Images> images = null;
	private int itemCount;
	DisplayImageOptions imageOptions;

	public LvYePagerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Images are downsampled by powers of two, decoded as ARGB_8888 and faded in over 300 ms.
		// The placeholder covers loading, empty URLs and failures.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_placeholder).showImageForEmptyUri(R.drawable.image_placeholder).showImageOnFail(R.drawable.image_placeholder).cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(300)).build();
		images = new ArrayList<LvyeHdDetail.Images>();
		// LIFO processing starts the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory().enableLogging()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		// Caps the count at five: eight images give 5, three give 3, and a null list set through
		// setImages gives 0.
		int temp = 0;
		if (images != null) {
			// 只显示5张图片
			itemCount = images.size() < 5 ? images.size() : 5;
			temp = itemCount;
		}
		return temp;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = inflater.inflate(R.layout.viewpager_item, null);

		ImageView image = (ImageView) imageLayout.findViewById(R.id.vp_item);
		// The ImageView's id is set to its page position.
		image.setId(position);
		// 普通图片加载
		ImageLoader.getInstance().displayImage(images.get(position).imageUrl, image, imageOptions);

		((ViewPager) container).addView(imageLayout);

		// The inflated layout itself is the page key, and isViewFromObject compares it by
		// identity.
		return imageLayout;
	}

	/**
	 * Swaps the list without notifyDataSetChanged, so the caller has to trigger the refresh.
	 */
	public final void setImages(List<LvyeHdDetail.Images> images) {
		this.images = images;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
