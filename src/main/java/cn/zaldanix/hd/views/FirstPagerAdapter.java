/*
 * Pager adapter for the home-screen banner. Each page shows one image from imageUrls and, when
 * tapped, opens a screen chosen by the matching entry in types, passing that page's type, content
 * and title as intent extras. The four lists run in parallel and are filled by the setters, which
 * do not refresh the pager, so the caller calls notifyDataSetChanged afterwards. The constructor
 * also initialises the process-wide ImageLoader that the other adapters use.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.EventDetailActivity;
import cn.zaldanix.hd.activity.HotEventBaseActivity;
import cn.zaldanix.hd.activity.ViewPagerListActivity;
import cn.zaldanix.hd.activity.ViewPagerWebActivity;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页头部滚动的图片适配器
 */
public class FirstPagerAdapter extends PagerAdapter {

  // 图片的url
  private List<String> imageUrls = null;
  private List<String> titles = null;
  private List<String> types = null;
  private List<String> contents = null;

  private int pageCount;
  LayoutInflater inflater;
  DisplayImageOptions displayOptions;

  public FirstPagerAdapter(Context context) {
    // 获得inflater对象
    inflater = LayoutInflater.from(context);
    // Banner pages show image_placeholder while loading, for an empty URL and on failure. Images
    // are cached on disk, decoded at a power-of-two sample size, kept in ARGB_8888 and faded in
    // over 300 ms.
    displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_placeholder).showImageForEmptyUri(R.drawable.image_placeholder).showImageOnFail(R.drawable.image_placeholder)
        .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
        .displayer(new FadeInBitmapDisplayer(300)).build();
    // 初始化图片列表
    imageUrls = new ArrayList<String>();

    // The singleton configuration keeps one cached size per image in memory, names disk files by
    // the MD5 of the URL, and starts the most recently queued load first.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .denyCacheImageMultipleSizesInMemory()
        .enableLogging()
        .discCacheFileNameGenerator(
            new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
    ImageLoader.getInstance().init(config);
  }

  public final void setImageUrls(List<String> imageUrls) {
    this.imageUrls = imageUrls;
  }

  public final void setTitles(List<String> titles) {
    this.titles = titles;
  }

  public final void setTypes(List<String> types) {
    this.types = types;
  }

  public final void setContents(List<String> contents) {
    this.contents = contents;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  @Override
  public int getCount() {
    // imageUrls starts as an empty list, so the count is 0 until setImageUrls supplies URLs, and a
    // null list also gives 0. The count is capped at five: for example, 8 URLs give 5 pages and 3
    // URLs give 3.
    if (imageUrls != null) {
      // 最多显示5页
      pageCount = imageUrls.size() < 5 ? imageUrls.size()
          : 5;
      return pageCount;
    }

    return 0;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // 将要显示的视图
    View view = inflater.inflate(R.layout.fp_viewpager_item, null);
    ImageView image = (ImageView) view.findViewById(R.id.fp_vp_item);

    final Intent intent = new Intent();// 用于点击图片的跳转
    // types, contents and titles are read at the same position, so each must be set and at least
    // as long as the number of pages shown, or this line throws.
    intent.putExtra("type", types.get(position));
    intent.putExtra("content", contents.get(position));
    intent.putExtra("title", titles.get(position));
    // Matching ignores case, so "hot" and "Hot" also open the hot-event screen. Any other type
    // leaves the intent without a target class, and a tap on its page opens nothing.
    if ("HOT".equalsIgnoreCase(types.get(position))) {
      intent.setClass(inflater.getContext(), HotEventBaseActivity.class);
    } else if ("DETAIL".equalsIgnoreCase(types.get(position))) {
      intent.setClass(inflater.getContext(), EventDetailActivity.class);
    } else if ("LIST".equalsIgnoreCase(types.get(position))) {
      intent.setClass(inflater.getContext(), ViewPagerListActivity.class);
    } else if ("LINK".equalsIgnoreCase(types.get(position))) {
      intent.setClass(inflater.getContext(), ViewPagerWebActivity.class);
    }

    // The listener captures this page's own intent, so each page opens its own target.
    image.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (intent.getComponent() != null) {
          inflater.getContext().startActivity(intent);
        }

      }
    });

    ImageLoader.getInstance().displayImage(imageUrls.get(position), image, displayOptions);

    ((ViewPager) container).addView(view);
    // The page has just been added to the pager, and returning it makes the view itself the page
    // key, which isViewFromObject matches by identity and destroyItem removes.
    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

}
