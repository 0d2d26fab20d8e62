/*
 * Base activity for sliding-menu screens. A subclass passes its title resource to the constructor,
 * and onCreate applies that title, sets an orientation that ignores the sensor, a green action
 * bar, a transparent logo and an enabled home button, and shows the content rather than the menu.
 * onResume and onPause report to MobclickAgent in matching pairs.
 */
package cn.zaldanix.hd;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseSlidingMenu extends SlidingFragmentActivity {

	private int titleResId;

	/**
	 * Android creates activities through a no-argument constructor, so only subclasses whose own
	 * no-argument constructor calls this with a fixed id can be started.
	 */
	public BaseSlidingMenu(int titleResId) {
		this.titleResId = titleResId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setTitle(titleResId);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg_lvye_green));

		SlidingMenu menu = this.getSlidingMenu();
		menu.showContent();
		menu.setFadeDegree(0.35f);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.transparent_bg);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext());
	}

}
