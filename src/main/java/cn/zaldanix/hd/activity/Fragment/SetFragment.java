/*
 * Builds the settings screen shown in the main activity and handles taps on its rows, from login
 * or logout and reminder lead time to push on/off, cache clearing and version checks. onCreate
 * loads the saved user name and sets the action-bar title; onCreateView inflates the layout, makes
 * this fragment the click listener of every row, and shows the stored reminder choice and push
 * state. onResume then refreshes the account row from GlobalContext. Dialog buttons go to three
 * static nested listeners that hold the fragment and write back into its fields. The logout
 * listener wipes stored user data and sends a local LOGOUT broadcast.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.AboutUsActivity;
import cn.zaldanix.hd.activity.ApplyUsualActivity;
import cn.zaldanix.hd.activity.GuideActivity;
import cn.zaldanix.hd.activity.LvyeRecommend;
import cn.zaldanix.hd.activity.login2lvye;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.new_era.ui.AlarmUtilCustomization;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.support.database.BaseManager;
import cn.zaldanix.hd.support.database.manage.PushTagManager;
import cn.zaldanix.hd.utils.AlertUtil;
import cn.zaldanix.hd.utils.IntentAction;
import cn.zaldanix.hd.utils.LogAbout;
import cn.zaldanix.hd.utils.StringUtils;
import cn.zaldanix.hd.utils.VersionCheckUtil;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.networkbench.agent.impl.NBSAppAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

public class SetFragment extends BaseSherlockFrgmInMain implements android.view.View.OnClickListener {

	/**
	 * Shows a login/register prompt when logged out and a logout label when logged in; onResume
	 * and LogoutConfirmListener both set it.
	 */
	TextView accountView;
	private TextView shareView;
	private TextView applyView;
	private TextView cleanView;
	private TextView guideView;
	private TextView feedbackView;
	private TextView suggestView;
	private TextView aboutView;
	private TextView remindView;
	TextView usernameView;
	TextView remindTimeView;
	private TextView checkUpdateView;
	// 推送设置
	private TextView chatView;
	String userName;

	private ImageView statusImage;
	/**
	 * Mirrors the "start_pull_message" preference; the push row flips the stored value and the
	 * icon follows it.
	 */
	private boolean pushStatus;
	/**
	 * A new instance is created on each version-check tap. Because onClick runs on the UI thread,
	 * it binds to the main looper.
	 */
	private CheckVersionHandler checkVersionHandler;
	LocalBroadcastManager broadcastManager;
	private final String searchHistoryKey = "searchHistory";
	private final String searchHistoryLeaderKey = "searchHistoryLeader";
	
	/**
	 * Receives the result of VersionCheckUtil.checkVersion and picks the outcome from msg.what: 1
	 * is a network failure, 3 means already current, 2 means outdated and starts checkAndDownload,
	 * 0 is an unknown error. Any other value does nothing.
	 */
	private class CheckVersionHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				//网络出错！
				switch(msg.arg2)
				{
				case 100:
					AlertUtil.showToastOnUiThread("连接超时！", resumed,getSherlockActivity());
					break;
				case 101:
					AlertUtil.showToastOnUiThread("亲，您的网络不给力啊！", resumed,getSherlockActivity());
					break;
				case 102:
					AlertUtil.showToastOnUiThread("网络异常，请重试！", resumed,getSherlockActivity());
					break;
				
				}
				break;
			case 3:
				//已经是最新版本，无需更新！
				AlertUtil.showToastOnUiThread("已经是最新版本，无需更新！", resumed,getSherlockActivity());
				break;
			case 2:
				//版本太老了
				VersionCheckUtil.checkAndDownload(getSherlockActivity());
				break;
			case 0:
				//未知错误
				AlertUtil.showToastOnUiThread("未知错误", resumed,getSherlockActivity());
				break;
			
			}
		}
		
	}
	
	public SetFragment(){
		
	}

	/**
	 * Used by onResume, the account row and the apply row to choose between the login screen and
	 * the logged-in action.
	 */
	private static boolean isLoggedOut() {
		return !GlobalContext.isLoggedIn();
	}

	
	/**
	 * Passed to every toast the version handler shows, so AlertUtil knows whether the fragment is
	 * in the foreground. It stays false until the first onResume.
	 */
	boolean resumed = false;
	@Override
	public void onPause()
	{
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumed = true;
		// This runs on every resume, so the row reflects a login just completed in login2lvye or a
		// logout done elsewhere.
		if (isLoggedOut()) {
			accountView.setText("登录或注册");
			usernameView.setText("");
		} else {
			accountView.setText("注销");
			userName = GlobalContext.getCurrentUser().getUsername();
			usernameView.setText(userName);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		ScrollView ll = (ScrollView) inflater.inflate(R.layout.setting, null);
		accountView = (TextView) ll.findViewById(R.id.setting_account);
		usernameView = (TextView) ll.findViewById(R.id.setting_username);
		remindView = (TextView) ll.findViewById(R.id.eventRemind);
		remindTimeView = (TextView) ll.findViewById(R.id.tvRemindTime);
		shareView = (TextView) ll.findViewById(R.id.setting_share);
		applyView = (TextView) ll.findViewById(R.id.setting_apply);
		chatView = (TextView) ll.findViewById(R.id.setting_chat);
		statusImage = (ImageView) ll.findViewById(R.id.status);//推送设置
		cleanView = (TextView) ll.findViewById(R.id.setting_clean);
		guideView = (TextView) ll.findViewById(R.id.setting_guide);
		checkUpdateView = (TextView) ll.findViewById(R.id.tvCheckVersionUpdates);
		feedbackView = (TextView) ll.findViewById(R.id.setting_feedback);
		suggestView = (TextView) ll.findViewById(R.id.setting_suggest);
		aboutView = (TextView) ll.findViewById(R.id.setting_about);
		
		// userName is set only if onCreate found a saved user; onResume sets this view again in
		// either case.
		usernameView.setText(userName);
		accountView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		applyView.setOnClickListener(this);
		chatView.setOnClickListener(this);
		cleanView.setOnClickListener(this);
		guideView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		suggestView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		remindView.setOnClickListener(this);
		checkUpdateView.setOnClickListener(this);
		//设置活动提醒的显示
		SherlockFragmentActivity fatherActivity = getSherlockActivity();
		if(fatherActivity!=null)
		{
			// "advance_time" holds the index of the chosen reminder option as a string. A blank
			// value is written back as "0", which makes the first option the default.
			String sPull_message = MySharedPreferences.getStringPref(
					fatherActivity, "advance_time");
			Log.d("SetFragment", "选中的item为:" + sPull_message);
			if(StringUtils.isBlank(sPull_message)){
				sPull_message = "0";
				MySharedPreferences.putStringPref(fatherActivity, "advance_time", "0");
			}
			// Text that is not a number leaves the index at 0. Example: "2" shows "不提醒"; "5" fails
			// the bounds check, so the label keeps its layout text.
			int pull_message = 0;
			try
			{
				pull_message = Integer.parseInt(sPull_message);
			}
			catch(Exception e)
			{
				
			}
			String remindTimeArray[]=new String[]{"提前1天","提前2天","不提醒"};
			if(pull_message<remindTimeArray.length)
			{
				remindTimeView.setText(remindTimeArray[pull_message]);
			}
		}

		// The push icon is chosen from the stored flag; the push service is not started or stopped
		// here.
		pushStatus = MySharedPreferences.getBooleanPref(getActivity(),
				"start_pull_message");

		if (pushStatus) {
			statusImage.setImageResource(R.drawable.btn_on);
		} else {
			statusImage.setImageResource(R.drawable.btn_off);
		}

		return ll;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView, so userName is ready when the view first shows it.
		super.onCreate(savedInstanceState);
		
		//网络埋点
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this.getActivity());
		// Requires the host activity's action bar to have a custom view containing
		// android.R.id.title; otherwise this chain throws.
		TextView tv = (TextView) getSherlockActivity().getSupportActionBar()
				.getCustomView().findViewById(android.R.id.title);
		tv.setText(R.string.set);
		// Taken from the application context; LogoutConfirmListener uses it to send the LOGOUT
		// intent.
		broadcastManager = LocalBroadcastManager.getInstance(GlobalContext.getInstance());
		// Reads the username only when a user was saved in preferences.
		if (MySharedPreferences.loadUser(getActivity()) != null) {
			userName = GlobalContext.getCurrentUser().getUsername();
		}
	}
	
	

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.setting_account:
			SherlockFragmentActivity fatherActivity = getSherlockActivity();
			// 退出登录
			if(fatherActivity!=null)
			{
				// When logged out, the row opens the login screen. When logged in, it first asks
				// for confirmation before logging out.
				if (isLoggedOut()) {
					intent = new Intent(fatherActivity, login2lvye.class);
					startActivity(intent);
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(fatherActivity);
					// Confirming runs LogoutConfirmListener, which performs the whole logout.
					builder.setTitle("提示").setMessage("确认要退出吗？")
							.setPositiveButton("确定", new LogoutConfirmListener(this, fatherActivity))
							.setNegativeButton("取消", null).show();
				}
			}
			break;
		case R.id.eventRemind:
			fatherActivity = getSherlockActivity();
			if(fatherActivity!=null)
			{
				// Parsed the same way as in onCreateView. The index becomes the preselected radio
				// item, and a bad value falls back to item 0.
				String sPull_message = MySharedPreferences.getStringPref(
						fatherActivity, "advance_time");
				Log.d("SetFragment", "选中的item为:" + sPull_message);
				int pull_message=0;
				try
				{
					pull_message=Integer.parseInt(sPull_message);
				}
				catch(Exception e)
				{
					
				}
				// A one-element array lets the single-choice listener (RemindTimeChoiceListener)
				// record the pick, and the OK listener (RemindTimeConfirmListener) reads it. Cancel
				// discards it.
				final int[]selection={pull_message};
				final String []list=new String[]{"提前1天","提前2天","不提醒"};
				new AlertDialog.Builder(fatherActivity)  
				.setTitle("选择提醒时间")  
				.setSingleChoiceItems(list, pull_message, new RemindTimeChoiceListener(this, selection))
				.setPositiveButton("确定", new RemindTimeConfirmListener(this, selection, fatherActivity, list))
				.setNegativeButton("取消",null)
				.show();
			}
			break;
		case R.id.setting_share:
			// Opens the share library's user center limited to three platforms, in the order set
			// below.
			final UMSocialService mController = UMServiceFactory.getUMSocialService(
					"com.umeng.share", RequestType.SOCIAL);
			mController.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.DOUBAN);
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.DOUBAN);
			mController.openUserCenter(getActivity(), 17);
			break;
		case R.id.setting_apply:
			// Applying requires a login, so a logged-out user is sent to the login screen instead.
			if (isLoggedOut()) {
				intent = new Intent(getActivity(), login2lvye.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), ApplyUsualActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.setting_chat:

			// The new state is the inverse of the stored preference rather than of the field. The
			// service is then stopped or started to match, and the result is saved.
			pushStatus = !MySharedPreferences.getBooleanPref(getActivity(),
					"start_pull_message");
			if (!pushStatus) {
				statusImage.setImageResource(R.drawable.btn_off);
				PushServcieManager.stopPushService(getActivity());
			} else {
				statusImage.setImageResource(R.drawable.btn_on);
				PushServcieManager.startPushService(getActivity());
			}
			MySharedPreferences.putBooleanPref(getActivity(),
					"start_pull_message", pushStatus);
			break;
		case R.id.setting_clean:
			// Resets the database, forgets the current user and empties both image caches. Unlike
			// logout, it leaves the saved user preference and the HTTP session unchanged.
			BaseManager.resetDatabase();
			GlobalContext.clearCurrentUser();
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
		
			Toast.makeText(getActivity(), "清除完成", Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_guide:
			intent = new Intent(getActivity(), GuideActivity.class);
			startActivity(intent);
			break;
		case R.id.tvCheckVersionUpdates:
			// The handler receives the check result asynchronously; see CheckVersionHandler for
			// how each outcome is shown.
			checkVersionHandler=new CheckVersionHandler();
			VersionCheckUtil.checkVersion(getSherlockActivity(), checkVersionHandler, 2);
			//注册广播接收器
			GlobalContext.registerDownloadReceiver(GlobalContext.getInstance());
			break;
			
		case R.id.setting_feedback:
			// Opens the feedback library's own screen for the current activity.
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
			break;
		case R.id.setting_suggest:
			intent = new Intent(getActivity(), LvyeRecommend.class);
			startActivity(intent);
			break;
		case R.id.setting_about:
			intent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		
		}
	}

	/**
	 * Positive button of the logout dialog. It unsubscribes the active push tags, stops the
	 * service, then clears the saved user, session, database, current user and image caches. It
	 * also empties cached upcoming events and both search histories and resets the province.
	 * Finally it updates the fragment's views and tells local listeners about the logout.
	 */
	private static class LogoutConfirmListener implements DialogInterface.OnClickListener {
		final SetFragment fragment;
		final Activity    fatherActivity;

		LogoutConfirmListener(final SetFragment fragment, final Activity fatherActivity) {
			this.fragment = fragment;
			this.fatherActivity = fatherActivity;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// The active tags are read and sent for unsubscription before the database reset
			// further down.
			PushServcieManager.sendUnsubscribe(this.fragment.getActivity(), PushTagManager
					.getActiveTags());//取消对订阅标签的订阅
			// Stopped, not restarted: a running service would keep the old user's topic.
			PushServcieManager.stopPushService(this.fragment.getActivity());
			MySharedPreferences.saveUser(this.fatherActivity, null);
			// The shared client stops sending the old user's session (see login2lvye).
			HttpUtils.setSession(null);
			BaseManager.resetDatabase();
			GlobalContext.clearCurrentUser();
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			MySharedPreferences.putStringPref(this.fatherActivity,
					"event_upcoming", "");
			// These two keys are the same strings as searchHistoryKey and searchHistoryLeaderKey.
			// commit writes them synchronously.
			MySharedPreferences.getEditor(this.fatherActivity)
					.putString("searchHistory", "").commit();
			MySharedPreferences.getEditor(this.fatherActivity)
					.putString("searchHistoryLeader", "").commit();
			// Restores the default province as a display name plus value pair.
			MySharedPreferences.putStringPref(this.fatherActivity, "province",
					"北京");
			MySharedPreferences.putStringPref(this.fatherActivity,
					"province_value", "beijing");


			// Updates the visible row at once; the next onResume sets it again from the login
			// state.
			this.fragment.accountView.setText("注册或登录");
			this.fragment.usernameView.setText("");
			this.fragment.userName = "";
			// Any receiver registered for LOGOUT on the local broadcast manager reacts to this
			// intent.
			Intent intent = new Intent(IntentAction.LOGOUT.toString());
			this.fragment.broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * OK button of the reminder dialog. It saves the selected index as the "advance_time" string,
	 * sets the reminders again for it and updates the label.
	 */
	private static class RemindTimeConfirmListener implements DialogInterface.OnClickListener {
		/**
		 * Shared with RemindTimeChoiceListener; element 0 holds the index currently selected in
		 * the dialog.
		 */
		final SetFragment fragment;
		final int[]       selection;
		final Activity    fatherActivity;
		/**
		 * The same option labels the dialog shows, so the stored index maps directly to the text
		 * placed in remindTimeView.
		 */
		final String[]    list;

		RemindTimeConfirmListener(final SetFragment fragment, final int[] selection,
				final Activity fatherActivity, final String[] list) {
			this.fragment = fragment;
			this.selection = selection;
			this.fatherActivity = fatherActivity;
			this.list = list;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			//把选中保存到配置。修改显示
			int pull_message = this.selection[0];
			LogAbout.log();
			MySharedPreferences.putStringPref(this.fatherActivity,
					"advance_time", String.valueOf(pull_message));
			Log.d("SetFragment", "保存的item为:" + pull_message);
			// 取消已设的提醒，再按新的提前天数重新设置（"不提醒"时不再设置）
			AlarmUtilCustomization.syncUpcomingEvents(this.fatherActivity, new ArrayList<Event>());
			AlarmUtilCustomization.fetchUpcomingEvents(this.fatherActivity);
			// Uses the same index as the saved preference, so the label and the stored value
			// agree.
			this.fragment.remindTimeView.setText(this.list[this.selection[0]]);
		}
	}

	/**
	 * Records each radio tap in the shared array. A single-choice tap does not close the dialog,
	 * so nothing is saved until OK.
	 */
	private static class RemindTimeChoiceListener implements DialogInterface.OnClickListener {
		final SetFragment fragment;
		final int[]       selection;

		RemindTimeChoiceListener(final SetFragment fragment, final int[] selection) {
			this.fragment = fragment;
			this.selection = selection;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// which is the tapped item's position in the list: 0, 1 or 2.
			this.selection[0] = which;
		}
	}
}
