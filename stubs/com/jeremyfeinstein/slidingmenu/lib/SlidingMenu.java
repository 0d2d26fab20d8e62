/*
 * Small working replacement for the SlidingMenu library: the menu (behind view) lies under the
 * content (above view); showing the menu slides the content aside and fades it by the fade degree,
 * showing the content slides it back.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View behind;
	private View above;
	private boolean menuShowing;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		if (behind != null) {
			removeView(behind);
		}
		behind = view;
		addView(behind, 0);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}

	public void setContent(View view) {
		if (above != null) {
			removeView(above);
		}
		above = view;
		addView(above);
	}

	public void showMenu() {
		menuShowing = true;
		if (behind != null) {
			behind.setVisibility(VISIBLE);
		}
		if (above != null) {
			above.setTranslationX(getWidth() * 0.8f);
			above.setAlpha(1 - fadeDegree);
		}
	}

	public void showContent() {
		menuShowing = false;
		if (behind != null) {
			behind.setVisibility(INVISIBLE);
		}
		if (above != null) {
			above.setTranslationX(0);
			above.setAlpha(1);
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}
}
