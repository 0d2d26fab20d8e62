/*
 * Builds a swipeable guide: a ViewPager whose adapter makes one TextView per entry of PAGES. Each
 * view has that drawable as its background and, as centred text, the caption at the same index of
 * R.array.guide_captions. The start button finishes the activity.
 */
package cn.zaldanix.hd.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.R;

/**
 * The guide: a few pages to swipe through, shown at the first start and from Settings. The button
 * closes it.
 */
public class GuideActivity extends BaseSherlockActivity {

	/**
	 * The page count comes from this array, so guide_captions needs at least as many entries; a
	 * shorter array throws in instantiateItem at the first missing index.
	 */
	private static final int[] PAGES = { R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title)).setText(R.string.guide);
		final String[] captions = getResources().getStringArray(R.array.guide_captions);
		((ViewPager) findViewById(R.id.guide_pager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setBackgroundResource(PAGES[position]);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(22);
				page.setText(captions[position]);
				// The adapter must add the page to the container itself; destroyItem removes that
				// same view when the pager drops it.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
