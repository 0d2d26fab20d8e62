package cn.zaldanix.hd.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;
import cn.zaldanix.hd.BaseSlidingMenu;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.Fragment.MainMenuFragment;
import cn.zaldanix.hd.activity.search.EventSearchKeywordFragment;
import cn.zaldanix.hd.new_era.ui.AlarmUtilCustomization;
import cn.zaldanix.hd.utils.TimeTool;

import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher: the side menu lies behind the content, which starts on the home page.
 */
public class MainActivity extends BaseSlidingMenu {

	public MainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MainMenuFragment())
					.replace(R.id.content_frame, new EventSearchKeywordFragment()).commit();
		}
		TimeTool.syncTimeOffset();
		if (MySharedPreferences.isFirstRun(this)) {
			MySharedPreferences.setFirstRunFlag(this, false);
			startActivity(new Intent(this, GuideActivity.class));
		}
		AlarmUtilCustomization.fetchUpcomingEvents(getApplicationContext());
		openRequestedScreen(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openRequestedScreen(intent);
	}

	/**
	 * A notification names the screen to open under "whichactivity": 3 is the teammates' map.
	 */
	private void openRequestedScreen(Intent intent) {
		if (intent.getIntExtra("whichactivity", 0) == 3) {
			startActivity(new Intent(this, TeammatePositionActivity.class).putExtras(intent));
		}
	}

	private BaseSherlockFrgmInMain pendingContent;

	/**
	 * Also called while stopped: login2lvye's PERFORM_CLICK reaches the menu before this activity
	 * is back in front. The switch then waits for onResume, since a content's tabs need this
	 * activity current (TabsAdapter).
	 */
	public void switchContent(BaseSherlockFrgmInMain fragment) {
		if (GlobalContext.getInstance().getCurrentActivity() != this) {
			pendingContent = fragment;
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.commitAllowingStateLoss();
		getSlidingMenu().showContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getSlidingMenu().toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalContext.getInstance().setCurrentActivity(this);
		if (pendingContent != null) {
			switchContent(pendingContent);
			pendingContent = null;
		}
	}
}
