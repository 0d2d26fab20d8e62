/*
 * Shows the images of the event passed in the "event" extra in a swipeable pager. The action-bar
 * title is the event's title, and paging starts at the index the caller supplies.
 */
package cn.zaldanix.hd.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.views.HackyViewPager;
import cn.zaldanix.hd.views.LvYePagerAdapter;

/** 活动相册：详情页图片的大图浏览，从点击的那张开始 */
public class EventImagesActivity extends BaseSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_images);
		LvyeHdDetail detail = (LvyeHdDetail) getIntent().getSerializableExtra("event");
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title))
				.setText(detail.getTitle());
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.images_vp);
		LvYePagerAdapter adapter = new LvYePagerAdapter(this);
		adapter.setImages(detail.getImages());
		viewPager.setAdapter(adapter);
		// The key is read exactly as "postion", so callers must use that spelling; if the key is
		// missing, paging starts at the first image.
		viewPager.setCurrentItem(getIntent().getIntExtra("postion", 0));
	}
}
