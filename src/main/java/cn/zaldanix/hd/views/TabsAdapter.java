/*
 * Links a TabHost to a ViewPager so that each one drives the other. The constructor registers this
 * object as the tab-change listener, as the pager's adapter and as its page listener. addTab
 * appends the tab spec and a fragment class in the same order, so a tab's index equals its page
 * position. Selecting a tab moves the pager and sets the sliding menu's touch mode; swiping to a
 * page selects the matching tab. Pages are fragments built from the recorded classes under the
 * fragment's child fragment manager.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.zaldanix.hd.GlobalContext;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

/**
 * This is a helper class that connects a ViewPager with an associated TabHost.
 * The TabsAdapter supplies its own dummy view as the tab content.
 * It listens to changes in tabs, and switches the ViewPager to the correct page
 * whenever the selected tab changes.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabsAdapter.TabInfo>();

	/**
	 * Args stay null, so every fragment is instantiated without arguments.
	 */
	static final class TabInfo {
		private final String tag;
		private final Class<?> clazz;
		private final Bundle args;

		TabInfo(final String tag, final Class _class) {
			this.tag = tag;
			this.clazz = _class;
			this.args = null;
		}
	}

	/**
	 * Tab content is an empty, zero-size view because the visible content lives in the pager.
	 */
	class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		public DummyTabFactory(Context context) {
			this.context = context;
		}

		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabsAdapter(Fragment fragment, TabHost tabHost, ViewPager pager) {
		super(fragment.getChildFragmentManager());
		context = fragment.getActivity();
		this.tabHost = tabHost;
		this.viewPager = pager;
		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Each tab's content is the dummy view. A page's position is its index in tabs, which matches
	 * the TabHost's tab index because both are appended here together.
	 */
	public final void addTab(final TabHost.TabSpec tabSpec, final Class<?> _class) {
		tabSpec.setContent(new DummyTabFactory(context));
		final String tag = tabSpec.getTag();
		final TabInfo info = new TabInfo(tag, _class);
		this.tabs.add(info);
		this.tabHost.addTab(tabSpec);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return this.tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		final TabInfo info = this.tabs.get(position);
		// Builds a new fragment by class name. FragmentPagerAdapter calls this only when no
		// fragment exists yet for the position.
		return Fragment.instantiate(this.context, info.clazz.getName(), info.args);
	}

	@Override
	public int getItemPosition(Object object) {
		// On every notifyDataSetChanged, the pager treats all pages as gone and instantiates them
		// again.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		TabWidget widget = this.tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		// Blocks focus on the tab views while the tab switches, so the change doesn't move focus
		// there, then restores the old setting.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		this.tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	public void onTabChanged(String tabId) {
		int position = this.tabHost.getCurrentTab();
		this.viewPager.setCurrentItem(position);
		// On page 0 the sliding menu opens from a drag anywhere; on other pages only from the edge
		// margin. The current activity must be a SlidingFragmentActivity, or the cast throws.
		switch (position) {
			case 0:
				((SlidingFragmentActivity) GlobalContext.getInstance().getCurrentActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			default:
				((SlidingFragmentActivity) GlobalContext.getInstance().getCurrentActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
	}
}
