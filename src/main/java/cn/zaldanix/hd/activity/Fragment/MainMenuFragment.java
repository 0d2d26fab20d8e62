/*
 * Drives the sliding side menu: each entry highlights itself and swaps MainActivity's content
 * fragment, and tapping the entry already selected only toggles the sliding menu. My-events needs
 * a login, so a logged-out tap opens the login screen carrying the entry id. A PERFORM_CLICK
 * broadcast later replays that tap. The header shows the saved user on each resume, and a LOGOUT
 * broadcast hides it and clears the saved user. The broadcast receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.MainActivity;
import cn.zaldanix.hd.activity.login2lvye;
import cn.zaldanix.hd.activity.search.EventSearchKeywordFragment;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.ui.LightProgressDialog;
import cn.zaldanix.hd.utils.BundleKey;
import cn.zaldanix.hd.utils.IntentAction;
import cn.zaldanix.hd.utils.LogAbout;

import com.meg7.widget.CircleImageView;
import com.networkbench.agent.impl.NBSAppAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

/**
 * 侧边主菜单
 */
public class MainMenuFragment extends Fragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	private TextView nicknameView, honorView, searchView, myEventView,
			bbsView, settingView, unloginedView;
	private CircleImageView avatarView;
	private RelativeLayout topbar, topbarLayout;
	private DisplayImageOptions imageOptions;
	private Dialog loadingDialog;
	/**
	 * Holds the view id of the selected entry. It starts at 0 even though onCreateView highlights
	 * search, so the first tap on search still loads its fragment instead of toggling the menu.
	 */
	int currentMenuId = 0;

	/**
	 * Resets the icon and background of all four entries before highlighting v, so only one entry
	 * looks selected at a time.
	 */
	private void selectMenu(TextView v, int iconId) {
		myEventView.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_my_event, 0, 0, 0);
		settingView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_set,
				0, 0, 0);
		searchView.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_event_firstpage, 0, 0, 0);
		bbsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bbs, 0,
				0, 0);

		myEventView.setBackgroundResource(R.drawable.selector_menu_button);
		settingView.setBackgroundResource(R.drawable.selector_menu_button);
		searchView.setBackgroundResource(R.drawable.selector_menu_button);
		bbsView.setBackgroundResource(R.drawable.selector_menu_button);
		v.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		v.setBackgroundColor(Color.argb(38, 223, 227, 230));
		v.setSelected(true);
	}

	private LocalBroadcastManager broadcastManager;
	private LogoutBroadCast logoutReceiver;

	// 跳转登陆界面，并储存需要被点击按钮的信息
	private boolean redirectIfNotLoggedIn(int which) {
		if (!GlobalContext.isLoggedIn()) {
			Intent intent = new Intent(getActivity(), login2lvye.class);
			intent.putExtra(BundleKey.PERFORM_CLICK_WHICH.toString(), which);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1 :
				User tempUser = MySharedPreferences.loadUser(getActivity());
				nicknameView.setText(tempUser.getUsername());
				honorView.setText(tempUser.getLevel());
				break;
			default :
				break;
		}
	}

	@Override
	public void onClick(View v) {
		BaseSherlockFrgmInMain fragment = null;
		switch (v.getId()) {
			// The header opens the same MyEventFragmentMain as the my-events entry, so a login
			// from it goes on to my events as well.
			case R.id.topbar_layout :
				if (!redirectIfNotLoggedIn(R.id.myevent)) {
					MobclickAgent.onEvent(getActivity(), "m_changeMenu",
							"myEvents");
					if (currentMenuId == R.id.myevent) {
						((MainActivity) getActivity()).getSlidingMenu()
								.toggle();
						return;
					}
					selectMenu(myEventView, R.drawable.icon_my_event);
					currentMenuId = R.id.myevent;
					fragment = new MyEventFragmentMain();
				}
				break;
			case R.id.tv_search :
				MobclickAgent.onEvent(getActivity(), "m_changeMenu", "search");
				if (currentMenuId == R.id.tv_search) {
					((MainActivity) getActivity()).getSlidingMenu().toggle();
					return;
				}
				selectMenu(searchView, R.drawable.icon_event_firstpage);
				currentMenuId = R.id.tv_search;
				fragment = new EventSearchKeywordFragment();
				break;
			case R.id.myevent :
				if (!redirectIfNotLoggedIn(R.id.myevent)) {
					MobclickAgent.onEvent(getActivity(), "m_changeMenu",
							"myEvents");
					if (currentMenuId == R.id.myevent) {
						((MainActivity) getActivity()).getSlidingMenu()
								.toggle();
						return;
					}
					selectMenu(myEventView, R.drawable.icon_my_event);
					currentMenuId = R.id.myevent;
					fragment = new MyEventFragmentMain();
				}
				break;
			case R.id.tv_gotobbs :
				MobclickAgent.onEvent(getActivity(), "m_changeMenu", "bbs");
				if (currentMenuId == R.id.tv_gotobbs) {
					((MainActivity) getActivity()).getSlidingMenu().toggle();
					return;
				}
				selectMenu(bbsView, R.drawable.icon_bbs);
				currentMenuId = R.id.tv_gotobbs;
				fragment = new BBSFragment();
				break;
			case R.id.set :
				MobclickAgent.onEvent(getActivity(), "m_changeMenu", "setting");
				if (currentMenuId == R.id.set) {
					((MainActivity) getActivity()).getSlidingMenu().toggle();
					return;
				}
				selectMenu(settingView, R.drawable.icon_set);
				currentMenuId = R.id.set;
				fragment = new SetFragment();
		}
		// Content is switched only while attached to a MainActivity.
		if (fragment != null && getActivity() != null
				&& getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchContent(fragment);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(getActivity());
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
				.withLocationServiceEnabled(true).start(getActivity());
		loadingDialog = LightProgressDialog.create(getActivity());
		broadcastManager = LocalBroadcastManager
				.getInstance(GlobalContext.getInstance());
		logoutReceiver = new LogoutBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentAction.LOGOUT.toString());
		intentFilter.addAction(IntentAction.PERFORM_CLICK.toString());
		broadcastManager.registerReceiver(logoutReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = (RelativeLayout) inflater.inflate(
				R.layout.main_menu, null);
		nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
		honorView = (TextView) rootView.findViewById(R.id.tv_chenghao);
		avatarView = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
		topbar = (RelativeLayout) rootView.findViewById(R.id.topbar);
		unloginedView = (TextView) rootView
				.findViewById(R.id.topbar_unlogined);
		topbarLayout = (RelativeLayout) rootView
				.findViewById(R.id.topbar_layout);
		searchView = (TextView) rootView.findViewById(R.id.tv_search);
		myEventView = (TextView) rootView.findViewById(R.id.myevent);
		bbsView = (TextView) rootView.findViewById(R.id.tv_gotobbs);
		settingView = (TextView) rootView.findViewById(R.id.set);
		myEventView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		topbarLayout.setOnClickListener(this);
		searchView.setOnClickListener(this);
		bbsView.setOnClickListener(this);
		selectMenu(searchView, R.drawable.icon_event_firstpage);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(logoutReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		User tempUser = MySharedPreferences.loadUser(getActivity());
		if (tempUser != null) {
			topbar.setVisibility(View.VISIBLE);
			unloginedView.setVisibility(View.GONE);
			nicknameView.setText(tempUser.getUsername());
			honorView.setText(tempUser.getLevel());

			imageOptions = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc()
					.displayer(new FadeInBitmapDisplayer(500)).build();
			ImageLoader.getInstance().displayImage(
					GlobalContext.getLargeAvatarUrl(tempUser.getUid()),
					avatarView, imageOptions);

		} else {
			topbar.setVisibility(View.GONE);
			unloginedView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if ("user_username".equals(key)) {
			if (!"".equals(MySharedPreferences.getLongPref(getActivity(),
					"user_username"))) {
				topbar.setVisibility(View.VISIBLE);
				unloginedView.setVisibility(View.GONE);
			} else {
				topbar.setVisibility(View.GONE);
				unloginedView.setVisibility(View.VISIBLE);
			}
		}

		if ("user_avatar".equals(key)) {
			User tempUser = MySharedPreferences.loadUser(getActivity());
			ImageLoader.getInstance().displayImage(
					GlobalContext.getMiddleAvatarUrl(tempUser.getUid()),
					avatarView, imageOptions);
		}
	}

	// 描述：注销广播处理
	class LogoutBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			IntentAction action = IntentAction.valueOf(intent.getAction());
			switch (action) {
				case LOGOUT :
					topbar.setVisibility(View.GONE);
					unloginedView.setVisibility(View.VISIBLE);
					// Saving a null user clears the stored user, so the next onResume shows the
					// logged-out header.
					MySharedPreferences.saveUser(GlobalContext.getInstance(),
							null);
					Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();

					break;
				case PERFORM_CLICK :
					LogAbout.log();
					// A missing extra yields Integer.MIN_VALUE and does nothing. Only the
					// my-events id is replayed, and performClick runs it through onClick, where
					// the login check now passes.
					switch (intent.getIntExtra(
							BundleKey.PERFORM_CLICK_WHICH.toString(),
							Integer.MIN_VALUE)) {
						case R.id.myevent :
							LogAbout.log();
							myEventView.performClick();
							break;
						default :
							break;
					}
					break;
				default :
					break;
			}

		}
	}

}
