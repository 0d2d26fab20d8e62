/*
 * Lets ViewPager touch interception fail without a crash: an IllegalArgumentException from the
 * superclass is printed, and the event is reported as not intercepted.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager封装，里面加了try catch，避免拦截触摸事件时抛出IllegalArgumentException导致程序崩溃
 *
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false on failure leaves the gesture with the child view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercetped = false;
		try {
			isIntercetped = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return isIntercetped;
	}

}
