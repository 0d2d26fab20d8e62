/*
 * Shows one event's details and runs the actions a user can take on it: collecting, applying or
 * cancelling, contacting the leader, opening the group chat, teammate positions and the member
 * list, and opening sub-pages for the description, schedule, cost and precautions. onCreate binds
 * the views, then after an 800 ms delay fetches the detail, either by an id passed as "content" or
 * for an Event passed as "event". A successful response fills the shared fields detail,
 * costDetail, scheduleDetail, precautionsDetail and commercialFeeDetail, saves the event locally
 * in the background and renders it through showDetail. Actions that need a session go through
 * requireLogin, which opens the login screen with an action code that onActivityResult later
 * replays. Sub-pages are fragments swapped into the body container and tracked by inFragment, so
 * back and home remove a sub-page before they finish the activity.
 */
package cn.zaldanix.hd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.Fragment.EventDetailAttentionFragment;
import cn.zaldanix.hd.activity.Fragment.EventDetailCostFragment;
import cn.zaldanix.hd.activity.Fragment.EventDetailScheduleFragment;
import cn.zaldanix.hd.activity.Fragment.EventMoreDetailFragment;
import cn.zaldanix.hd.display.CircleBitmapDisplayer;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.model.EventDetailUtil;
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.new_era.ui.AlarmUtilCustomization;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.support.database.manage.EventManager;
import cn.zaldanix.hd.support.database.manage.PushTagManager;
import cn.zaldanix.hd.ui.LightProgressDialog;
import cn.zaldanix.hd.utils.BundleKey;
import cn.zaldanix.hd.utils.DateTools;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.utils.LogAbout;
import cn.zaldanix.hd.utils.StringUtils;
import cn.zaldanix.hd.utils.UMengShareCenter;
import cn.zaldanix.hd.views.CustomScrollView;
import cn.zaldanix.hd.views.LvYePagerAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for every button and tappable layout, dispatching in
 * onClick by view id. It also takes scroll callbacks from the custom scroll view, but onScrolled
 * does nothing.
 */
public class EventDetailActivity extends BaseSherlockFragmentActivity
		implements View.OnClickListener, CustomScrollView.OnScrollListener {
	TextView featureText;
	/**
	 * Raw JSON strings cut out of the "event_info" object on each successful load. They are handed
	 * unparsed to the cost, schedule and precautions fragments, and stay null until a load sets
	 * them.
	 */
	String costDetail;
	String scheduleDetail;
	String precautionsDetail;
	String commercialFeeDetail;
	TextView gatherTimeText;
	TextView gatherAddressText;
	TextView gatherDateText;
	TextView eventAddressText;
	TextView busText;
	TextView lengthText;
	private TextView moreDetailButton;
	private TextView routeButton;
	private TextView costButton;
	private TextView attentionButton;
	/** 不满足报名条件时的原因 */
	private TextView cantApplyReasonText;
	/** 电话领队 */
	private Button callLeaderButton;
	/** 群聊 */
	private Button chatButton;
	/** 组队位置共享 */
	private Button positionButton;
	/**
	 * Its label, background and text colour show whether the event is collected, switched by
	 * showCollected and showUncollected.
	 */
	private Button collectButton;
	TextView titleText;
	LinearLayout bottomLayout;
	Button applyButton;
	TextView costText;
	DisplayImageOptions imageOptions;
	String leaderName;
	String leaderAvatarUrl;
	String deputyAvatarUrl;
	/**
	 * Rebuilt on each successful private-message lookup, then passed to the message screen as the
	 * "message" extra.
	 */
	MessageListBean messageBean;

	/** Fragment容器 */
	private FrameLayout frameLayout;
	/** 以下内容和Fragment各自显示 */
	FrameLayout bodyLayout;
	/** 费用详情 */
	StringBuffer costTableHtml;

	/**
	 * Both adapters are built from string-array resources in initViews and are not attached to any
	 * view in this class.
	 */
	private ArrayAdapter<CharSequence> costTypeAdapter;
	private ArrayAdapter<CharSequence> costTypeLabelAdapter;

	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private ImageView dot5;
	/**
	 * Holds the five fixed page-indicator dots. Index i matches pager page i, so the adapter's
	 * page count is expected to stay within five.
	 */
	List<ImageView> dotList;
	/**
	 * The event id as a string from the "content" extra. It is only set on the id-only open path,
	 * where Long.parseLong turns it into the tid.
	 */
	String eventId;
	/**
	 * Captured once in onCreate from the current user. It stays 0 when nobody is logged in, and 0
	 * is then sent as the "uid" request parameter.
	 */
	long userId;

	/**
	 * The event being shown. Its currentMembers field is used as a collected flag, where 1 means
	 * collected and 0 means not. The flag is synced from the local database by
	 * TaskGetIsCollectEvent and flipped by TaskCollectEvent.
	 */
	Event event;

	/**
	 * Parsed event detail. It is null until the first successful load, which is why the share,
	 * collect, apply and contact paths check it before use.
	 */
	LvyeHdDetail detail;

	/**
	 * Created lazily by the apply-status request's onStart and reused for later requests.
	 * onKeyDown also uses it to decide whether to cancel pending HTTP calls.
	 */
	Dialog progressDialog;

	ViewPager viewPager;
	LvYePagerAdapter pagerAdapter;
	/**
	 * Captured in onCreateOptionsMenu, so it may still be null when a load finishes. Every load
	 * callback clears its spinning action view only when it is non-null.
	 */
	MenuItem refreshMenuItem;

	CustomScrollView scrollView;

	TextView typeTab;
	TextView hardnessTab;
	TextView periodTab;

	private View dividerLine;
	// layout
	private RelativeLayout upLeftLayout;
	RelativeLayout upRightLayout;
	CircleImageView leaderAvatar;
	CircleImageView deputyAvatar;
	TextView leaderNameText;
	TextView deputyNameText;
	ImageView leaderLogImage;
	ImageView deputyLogImage;
	ImageView mainLeaderLogImage;
	ImageView secLeaderLogImage;
	private RelativeLayout downLayout;
	/**
	 * A value of 0 means no named deputy was found. The deputy profile click then falls back to
	 * the main leader's id.
	 */
	long deputyLeaderId = 0;
	long leaderId = 0;
	/**
	 * True when the user has joined this event. It is set from the detail on each load and after a
	 * successful apply. The chat and position actions also force it to true for the leader.
	 */
	boolean applied = false;
	/**
	 * currentFragment is the sub-page now in the body container, and inFragment records that one
	 * is open. Back, home and refresh consult inFragment before acting.
	 */
	private Fragment currentFragment = null;
	private boolean inFragment = false;
	/**
	 * Set to true by showDetail when userId equals the id of any deputy in the detail.
	 */
	boolean isDeputyLeader = false;
	TextView signRemainText;
	private TextView checkMemberText;
	private final int defaultState = 1;

	TextView featureTitleText;

	/**
	 * 基于事件的状态确认用户权限，需要登录的状态调用登录界面
	 * 
	 * @param requestCode
	 *            造成权限检查的请求动作
	 * @return 返回true表示尚未登录 (将调用登录界面)， false表示已经登录 (可继续进行后续动作)
	 */
	private boolean requireLogin(int requestCode) {
		LogAbout.trace();
		boolean ret = false;
		// When logged out, the login screen is started with request code 1988. The caller's action
		// code (1000 apply, 1001 leader, 1002 member list, 1003 collect, 1005 message, 1007
		// deputy) rides in the IS_APPLY_REQUEST extra. onActivityResult reads the same key from
		// the returned intent to replay the interrupted action.
		if (!GlobalContext.isLoggedIn()) {
			Intent intent = new Intent(this, login2lvye.class);
			intent.putExtra(BundleKey.IS_APPLY_REQUEST.toString(), requestCode);
			startActivityForResult(intent, 1988);
			ret = true;
		}
		return ret;
	}

	/**
	 * Must run after setContentView, because every lookup here is by id in the inflated
	 * hotevent_detail layout. It binds all views, wires click listeners to this activity and sets
	 * up the image pager with its indicator dots.
	 */
	private void initViews() {

		cantApplyReasonText = (TextView) findViewById(R.id.tvReasonOfCantApply);

		callLeaderButton = (Button) findViewById(R.id.call_leader);
		chatButton = (Button) findViewById(R.id.chat_with_others);
		positionButton = (Button) findViewById(R.id.position_others);
		dividerLine = findViewById(R.id.withwho_line02);
		// 以下内容和Fragment各自显示
		bodyLayout = (FrameLayout) findViewById(R.id.fl_body);
		// The body and bottom bar stay hidden until a successful detail load makes them visible
		// and animates the bottom bar in. This way the user never sees empty fields.
		bodyLayout.setVisibility(View.GONE);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_detail_bottom);
		bottomLayout.setVisibility(View.GONE);

		/** Fragment容器 */
		frameLayout = (FrameLayout) findViewById(R.id.frame);
		scrollView = (CustomScrollView) findViewById(R.id.scrollview);
		this.scrollView.setOnScrollListener(this);
		dot1 = (ImageView) findViewById(R.id.dot_01);
		dot2 = (ImageView) findViewById(R.id.dot_02);
		dot3 = (ImageView) findViewById(R.id.dot_03);
		dot4 = (ImageView) findViewById(R.id.dot_04);
		dot5 = (ImageView) findViewById(R.id.dot_05);

		// The dots are added in page order, so dotList.get(position) is always the indicator for
		// that pager page.
		this.dotList = new ArrayList<ImageView>();
		this.dotList.add(dot1);
		this.dotList.add(dot2);
		this.dotList.add(dot3);
		this.dotList.add(dot4);
		this.dotList.add(dot5);
		this.viewPager = (ViewPager) findViewById(R.id.detail_vp);
		this.pagerAdapter = new LvYePagerAdapter(this);
		this.viewPager.setAdapter(pagerAdapter);
		// Page 0 is current when the pager first shows, so its dot starts as selected.
		// onPageSelected takes over from there.
		this.dotList.get(0).setBackgroundResource(R.drawable.radio_selected);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Each scroll callback makes the first getCount() dots visible. It then attaches a tap
			// handler to the page view whose id equals the current position, so the adapter is
			// expected to give each page view an id equal to its index. The handler is attached
			// again on every callback.
			public void onPageScrolled(final int position,
					float positionOffset, int positionOffsetPixels) {
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					dotList.get(i).setVisibility(View.VISIBLE);
				}

				viewPager.findViewById(position).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View clickedView) {
								MobclickAgent.onEvent(EventDetailActivity.this,
										"d_showAlbum");
								Intent intent = new Intent(
										EventDetailActivity.this,
										EventImagesActivity.class);
								intent.putExtra("event", detail);
								// The key is spelled "postion", so the image screen must read
								// exactly that key to get the start page.
								intent.putExtra("postion", position);
								startActivity(intent);

							}
						});
			}

			public void onPageScrollStateChanged(int state) {
			}

			// Only the dots next to the new page are reset, which works for one-page swipes. For
			// example, moving from page 2 to page 3 resets dots 2 and 4, then selects dot 3. At
			// page 0 only dot 1 is reset, and at the last page only the dot before it.
			public void onPageSelected(int position) {
				if (position == 0) {
					dotList.get(position + 1)
							.setBackgroundResource(R.drawable.radio_unselected);

				} else if ((pagerAdapter.getCount() - 1) == position) {
					dotList.get(position - 1)
							.setBackgroundResource(R.drawable.radio_unselected);
				} else {
					dotList.get(position + 1)
							.setBackgroundResource(R.drawable.radio_unselected);
					dotList.get(position - 1)
							.setBackgroundResource(R.drawable.radio_unselected);
				}
				dotList.get(position)
						.setBackgroundResource(R.drawable.radio_selected);
			}
		});
		this.titleText = ((TextView) findViewById(R.id.event_title));
		this.costText = ((TextView) findViewById(R.id.cost_text));
		typeTab = (TextView) findViewById(R.id.event_type_tab);
		hardnessTab = (TextView) findViewById(R.id.event_hardness_tab);
		periodTab = (TextView) findViewById(R.id.event_period_tab);
		// layout
		upLeftLayout = (RelativeLayout) findViewById(R.id.withwho_upleft);
		upLeftLayout.setOnClickListener(this);
		upRightLayout = (RelativeLayout) findViewById(R.id.withwho_upright);
		upRightLayout.setOnClickListener(this);
		upRightLayout.setVisibility(View.INVISIBLE);
		leaderAvatar = (CircleImageView) findViewById(R.id.leader_tab_iv01);
		leaderNameText = (TextView) findViewById(R.id.leader_tab_name01);
		leaderLogImage = (ImageView) findViewById(R.id.recored_log01);
		mainLeaderLogImage = (ImageView) findViewById(R.id.main_leader_log);
		deputyAvatar = (CircleImageView) findViewById(R.id.leader_tab_iv02);
		deputyNameText = (TextView) findViewById(R.id.leader_tab_name02);
		deputyLogImage = (ImageView) findViewById(R.id.recored_log02);
		secLeaderLogImage = (ImageView) findViewById(R.id.sec_leader_log);
		downLayout = (RelativeLayout) findViewById(R.id.withwho_down);

		// down layout
		signRemainText = (TextView) findViewById(R.id.sign_remain);
		checkMemberText = (TextView) findViewById(R.id.check_member_tv);
		downLayout.setOnClickListener(this);
		this.featureText = (TextView) findViewById(R.id.event_feature_tv);
		
		this.featureTitleText = (TextView) findViewById(R.id.event_feature_title);
		
		// 以下内容和Fragment各自显示
		this.gatherTimeText = (TextView) findViewById(R.id.gather_time_tv);
		this.gatherAddressText = (TextView) findViewById(R.id.gather_add_tv);
		this.gatherDateText = (TextView) findViewById(R.id.gather_start_end_tv);
		this.eventAddressText = (TextView) findViewById(R.id.gather_event_add_tv);
		this.busText = (TextView) findViewById(R.id.gather_bus_tv);
		this.lengthText = (TextView) findViewById(R.id.gather_length_tv);
		this.moreDetailButton = (TextView) findViewById(R.id.more_detail_btntv);
		this.routeButton = (TextView) findViewById(R.id.route_btntv);
		this.costButton = (TextView) findViewById(R.id.cost_btntv);
		this.attentionButton = (TextView) findViewById(R.id.attention_btntv);
		this.moreDetailButton.setOnClickListener(this);
		this.routeButton.setOnClickListener(this);
		this.costButton.setOnClickListener(this);
		this.attentionButton.setOnClickListener(this);

		this.applyButton = ((Button) findViewById(R.id.apply));

		this.collectButton = ((Button) findViewById(R.id.collect_btn));
		this.costTypeAdapter = ArrayAdapter.createFromResource(this,
				R.array.cost_type, R.layout.my_simple_spinner);
		this.costTypeLabelAdapter = ArrayAdapter.createFromResource(this,
				R.array.cost_type_lable, R.layout.my_simple_spinner);
		this.applyButton.setOnClickListener(this);
		this.callLeaderButton.setOnClickListener(this);
		this.chatButton.setOnClickListener(this);
		this.positionButton.setOnClickListener(this);
		this.collectButton.setOnClickListener(this);
		// 解决滑动冲突实现viewpager滑动
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent motionEvent) {
				// Touching the pager turns off vertical scrolling of the outer scroll view so a
				// horizontal swipe reaches the pager. Returning false lets the pager still handle
				// the event.
				scrollView.setScrollEnabled(false);
				return false;
			}
		});
		// 解决滑动冲突实现viewpager滑动
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent motionEvent) {
				// Touching the scroll view turns vertical scrolling back on. This undoes the
				// pager's lock once the finger is outside the pager, and returning false keeps
				// normal scrolling.
				scrollView.setScrollEnabled(true);
				return false;
			}
		});
	}

	/** 在UI线程显示活动详情 */
	final void showDetail(final LvyeHdDetail detail) {
		// Network callbacks call this, so all view updates are posted to the UI thread. It reads
		// the event, userId and the view fields, and writes leaderId, leaderName, the deputy
		// fields and isDeputyLeader as side effects. A null detail does nothing.
		if (detail != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (detail != null) {
						LogAbout.trace();
						// 标题
						titleText.setText(detail.getTitle());
						// 收藏按钮
						if (event.getCurrentMembers() == 1) {
							showCollected();
						} else {
							showUncollected();
						}

						// The "+" marks the price as a starting amount. For example, a cost of 200
						// shows as "200+".
						costText.setText(detail.getCost() + "+");

						typeTab.setText(StringUtils.getActivityTypeName(detail
								.getNature()));
						hardnessTab.setText(StringUtils.displayIdleStatus(detail
								.getLevel()));
						// Builds text of the form "start - end (N天)", where N comes from
						// DateTools.daysBetween on the start and end times.
						periodTab.setText(DateTools.formatMonthDay(detail
								.getStartTime())
								+ " - "
								+ DateTools.formatMonthDay(detail.getEndTime())
								+ " ("
								+ DateTools.daysBetween(detail.getStartTime(),
										detail.getEndTime()) + "天)");

						// Rebuilt on every render. It caches images in memory and on disk and
						// draws them round through CircleBitmapDisplayer, and both avatars use it.
						imageOptions = new DisplayImageOptions.Builder()
								.cacheInMemory().cacheOnDisc()
								.displayer(new CircleBitmapDisplayer()).build();
						// 领队信息
						if (detail.getLeaderInfo() != null) {
							// leaderId set here is what the profile, private-message and
							// group-chat actions send. When leader info is missing it is reset to
							// 0, which the private-message option treats as not loaded.
							leaderId = detail.getLeaderInfo().id;
							leaderName = detail.getLeaderInfo().name;
							leaderAvatarUrl = detail.getLeaderInfo().avatarUrl;

							ImageLoader.getInstance().displayImage(
									detail.getLeaderInfo().avatarUrl,
									leaderAvatar, imageOptions);
							leaderNameText
									.setText(detail.getLeaderInfo().name);

						} else {
							leaderId = 0;
							leaderName = "";
						}
						leaderLogImage
								.setBackgroundResource(R.drawable.recorded_leader_log);
						mainLeaderLogImage
								.setBackgroundResource(R.drawable.main_leader_log);

						// 副领队
						if (detail.getDeputyLeaders() != null) {
							upRightLayout.setVisibility(View.VISIBLE);

							for (LvyeHdDetail.Deputy_leaders deputy : detail
									.getDeputyLeaders()) {
								if (!TextUtils.isEmpty(deputy.deputyName)) {
									deputyLeaderId = deputy.deputyId;
									deputyAvatarUrl = deputy.leaderAvatar;
									ImageLoader
											.getInstance()
											.displayImage(deputyAvatarUrl, deputyAvatar,
													imageOptions);
									deputyNameText.setText(deputy.deputyName);
									deputyLogImage
											.setBackgroundResource(R.drawable.recorded_leader_log);
									secLeaderLogImage
											.setBackgroundResource(R.drawable.sec_leader_log);
									break;
								}
							}
						}
						// 判断是否是副领队
						if (detail.getDeputyLeaders() != null) {
							for (LvyeHdDetail.Deputy_leaders deputy : detail
									.getDeputyLeaders()) {
								if (userId == deputy.deputyId) {
									isDeputyLeader = true;
								}
							}
						}

						// 仅在有效状态下显示报名按钮
						if (!EventDetailUtil.isButtonVisible(detail)) {
							// 处于无效状态
							applyButton.setVisibility(View.GONE);
							// Apply button rule: hidden when the detail is not in a valid state or
							// when the current user is the leader. Otherwise it is shown with the
							// label and clickability from EventDetailUtil.
							applyButton.setClickable(true);
						} else if (isLeader(detail)) {
							// 是本人发布的活动，不能报名
							applyButton.setVisibility(View.GONE);
						} else {
							// 处于有效状态
							applyButton.setVisibility(View.VISIBLE);
							applyButton
									.setText(EventDetailUtil
											.getButtonLabel(detail));
							applyButton
									.setClickable(EventDetailUtil
											.isClickable(detail));
							applyButton
									.setBackgroundResource(R.drawable.event_detail_apply_selector);
						}

						// 领队已确认
						if (EventDetailUtil.isLeaderConfirmed(detail)) {
							// This check runs after the rule above, so once the leader has
							// confirmed the user, the button is shown again as an unclickable
							// verified badge. That applies even if the rule above hid it.
							applyButton.setVisibility(View.VISIBLE);
							applyButton.setClickable(false);
							applyButton.setTextColor(getResources().getColor(
									R.color.white));
							applyButton
									.setBackgroundResource(R.drawable.lvye_event_detail_leader_verified_btn);
						}

						// 联系按钮
						updateContactButtons(detail);

						updateCantApplyReason(detail);

						signRemainText
								.setText(EventDetailUtil.getStatusText(detail));
						// The feature title and text are only made visible for a non-empty
						// description. A later render with an empty description leaves them as
						// they were.
						if (detail.getDescription() != null
								&& !"".equals(detail.getDescription())) {
							featureTitleText.setVisibility(View.VISIBLE);
							featureText.setVisibility(View.VISIBLE);
							featureText.setText(detail.getDescription());
						}

						// 底部进行选项卡
						// 内容
						gatherTimeText.setText(detail.getGatherTime());
						// The route line reads "startProvince,startCity-destProvince,destCity",
						// and the mileage gets the "公里" suffix.
						gatherAddressText.setText(detail.getGatherPlace());
						gatherDateText.setText(detail.getStartProvince() + ","
								+ detail.getStartCity() + "-" + detail.getDestProvince()
								+ "," + detail.getDestCity());
						eventAddressText.setText(detail.getDestPlace());
						busText.setText(detail.getTransport());
						lengthText.setText(detail.getMileage() + "公里");
						// Builds an HTML table into costTableHtml: one header row with four
						// labelled columns, then one row per cost item. A null cost list leaves
						// costTableHtml untouched.
						List<LvyeHdDetail.Cost_detail> costTmp = detail.getCostDetails();

						if (costTmp != null) {

							costTableHtml = new StringBuffer();
							costTableHtml
									.append("<table style='display: table; border-spacing: 0;border-collapse: collapse;' width='100%'>");
							costTableHtml.append("<tr>");
							costTableHtml
									.append("<td style='border: 1px solid #333;' align='center'>");
							costTableHtml.append("费用类型");
							costTableHtml.append("</td>");
							costTableHtml
									.append("<td style='border: 1px solid #333;' align='center'>");

							costTableHtml.append("费用金额");
							costTableHtml.append("</td>");
							costTableHtml
									.append("<td style='border: 1px solid #333;' align='center'>");
							costTableHtml.append("是否必须");

							costTableHtml.append("</td>");
							costTableHtml
									.append("<td style='border: 1px solid #333;' align='center'>");
							costTableHtml.append("描述信息");

							costTableHtml.append("</td>");
							costTableHtml.append("</tr>");
							for (int i = 0; i < costTmp.size(); i++) {
								LvyeHdDetail.Cost_detail cd = costTmp.get(i);
								costTableHtml.append("<tr>");
								costTableHtml
										.append("<td style='border: 1px solid #333;' align='center'>");
								costTableHtml.append(cd.type);
								costTableHtml.append("</td>");
								costTableHtml
										.append("<td style='border: 1px solid #333;' align='center'>");
								costTableHtml.append(cd.price);
								costTableHtml.append("</td>");
								// Mandatory items show "是" in a red cell, and optional ones show
								// "否" in a plain cell.
								if (cd.mandatory) {
									costTableHtml
											.append("<td style='border: 1px solid #333;color:red;' align='center'>");
									costTableHtml.append("是");
								} else {
									costTableHtml
											.append("<td style='border: 1px solid #333;' align='center'>");
									costTableHtml.append("否");
								}
								costTableHtml.append("</td>");
								costTableHtml
										.append("<td style='border: 1px solid #333;' align='center'>");
								// A null description becomes an empty cell rather than the text
								// "null".
								costTableHtml.append(cd.description == null ? ""
										: cd.description);
								costTableHtml.append("</td>");
								costTableHtml.append("</tr>");
							}
							costTableHtml.append("</table>");
						}
					}
				}
			});
		}
	}

	/** 加载活动详情 */
	final void loadEventDetail() {

		// The request sends tid and uid, with uid 0 when logged out. The response handler fills
		// the shared fields and renders the detail. The same steps are repeated inline in onCreate
		// for the id-only path.
		final RequestParams params = new RequestParams();
		params.put("tid", "" + event.getTid());
		params.put("uid", "" + userId);
		Log.d("EventDetailActivity", "tid>" + event.getTid() + "<");
		if (GlobalContext.isLoggedIn()) {
			// The session id, user id and user name are added as headers on the shared client, so
			// they also go with its later requests, not only this one.
			HttpUtils.getClient().addHeader("PHPSESSID",
					MySharedPreferences.loadUser(this).getSessionId());
			HttpUtils.getClient().addHeader("user_id",
					"" + GlobalContext.getCurrentUser().getUid());
			HttpUtils.getClient().addHeader("user_name",
					GlobalContext.getCurrentUser().getUsername());
		}
		HttpUtils.get(
				"http://eventapi.example/index.php/eventv2/infov2", params,new HDJsonHttpResponseHandler(this){

					@Override
					public final void handleResponse(Response rsp) {
						super.handleResponse(rsp);

						LogAbout.trace();
						LogAbout.info();

						// On failure only a toast is shown, and the body stays as it was, hidden
						// on first load.
						if (!rsp.isSuccess()) {
							LogAbout.error();
							IOSUtils.showToastOnUiThread(EventDetailActivity.this,
									rsp.getErrorMsg());
							System.out.println(">>>>>>>获取内容失败");
						} else {
							// applied is taken from the freshly parsed detail, so a reload after
							// cancelling or applying resets it to the server's view.
							detail = JsonUtils.parseEventDetail(rsp.getData().toString());
							applied = EventDetailUtil.isJoined(detail);
							// cost_detail and commercialFee are read only when present and
							// non-null. scheduling and precautions are read without checks, so a
							// missing key throws here. The catch then keeps whatever was already
							// assigned, and the fields after the failing read keep their old
							// values.
							try {
								if (!rsp.getData().getJSONObject("event_info")
										.isNull("cost_detail"))
									costDetail = rsp
											.getData()
											.getJSONObject("event_info")
											.getString("cost_detail");
								if (!rsp.getData().getJSONObject("event_info")
										.isNull("commercialFee"))
									commercialFeeDetail = rsp
											.getData()
											.getJSONObject("event_info")
											.getString("commercialFee");
								scheduleDetail = rsp.getData()
										.getJSONObject("event_info")
										.getString("scheduling");
								precautionsDetail = rsp.getData()
										.getJSONObject("event_info")
										.getString("precautions");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Saves this event to the local database as not the user's own, with
							// the collected flag looked up from the database. After the save it
							// starts TaskGetIsCollectEvent, which resets the collect button from
							// the stored state.
							final List<Event> events = new ArrayList<Event>();
							events.add(event);
							new AsyncTask() {
								@Override
								protected Object doInBackground(Object... params) {
									for (Event dbEvent : events) {
										dbEvent.setIsMine(0);
										dbEvent.setCurrentMembers(EventManager
												.isCollected(dbEvent.getTid()) ? 1
												: 0);
									}

									EventManager.saveMyEvents(events,
											Event.MY_EVENT_STATUT.normal);

									return null;
								}

								protected void onPostExecute(Object result) {
									new TaskGetIsCollectEvent()
											.execute();
								}
							}.execute();

							// The body and bottom bar are revealed only here, on a successful
							// load, and the bottom bar slides in with the scroll-to-top animation.
							bodyLayout.setVisibility(View.VISIBLE);
							bottomLayout.setVisibility(View.VISIBLE);
							bottomLayout
									.setAnimation(AnimationUtils
											.loadAnimation(
													getApplicationContext(),
													R.anim.activity_scroll_to_top));
							// 显示indeterminate progress动画时，需要加此判断
							if (refreshMenuItem != null) {
								// Clears the spinner that the refresh menu item set before calling
								// this method.
								refreshMenuItem.setActionView(null);
							}
							// The pager gets the detail's image list before the text is rendered,
							// and notifyDataSetChanged redraws the pages.
							if (detail != null) {
								pagerAdapter.setImages(detail.getImages());
								pagerAdapter.notifyDataSetChanged();
							}
							// showDetail is called while the background save may still be running.
							// The collect button can show the old flag briefly until
							// TaskGetIsCollectEvent finishes.
							showDetail(detail);
						}
					
					}

					// Both failure overloads only log and stop the refresh spinner. Nothing is
					// reset, so the previously shown detail stays on screen.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogAbout.error();
						super.onFailure(statusCode, headers, responseString,
								throwable);
						LogAbout.error();
						if (refreshMenuItem != null) {
							refreshMenuItem.setActionView(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						LogAbout.error();
						if (refreshMenuItem != null) {
							refreshMenuItem.setActionView(null);
						}
					}
					
	
				});

	}

	/** 根据detail判断当前用户是否领队 */
	final boolean isLeader(LvyeHdDetail detail) {
		// Returns true only when a user is logged in and their uid equals the leader's id. As a
		// side effect it sets leaderId whenever leader info is present.
		long user_id = 0;
		if (detail != null && detail.getLeaderInfo() != null) {
			user_id = detail.getLeaderInfo().id;
			leaderId = detail.getLeaderInfo().id;
			if (GlobalContext.getCurrentUser() != null
					&& user_id == GlobalContext.getCurrentUser().getUid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 分享事件
	 */
	private void shareEvent() {
		// Shares the title and id from detail, plus the cover image read from the image loader's
		// disk cache by the event's image URL. Callers check that detail has loaded first.
		MobclickAgent.onEvent(this, "d_shareSNS", "fromDetail");
		UMengShareCenter.share(this, detail.getTitle(), detail.getHdId(),
				ImageLoader.getInstance().getDiscCache().get(event.getImageUrl()));
	}

	/** 私信领队 */
	final void openLeaderMessage() {

		// The login action code is 1005, so after a login redirect onActivityResult calls this
		// method again.
		if (!requireLogin(1005)) {
			// 当前用户有权限
			RequestParams params = new RequestParams();
			// Asks for at most one message between the user and the leader, which is enough to
			// learn whether a conversation already exists.
			params.put("uid", "" + GlobalContext.getCurrentUser().getUid());
			params.put("touid", "" + leaderId);
			params.put("page", "0");
			params.put("pagesize", "1");
			HttpUtils.post("http://eventapi.example/index.php/message/view",
					params, new HDJsonHttpResponseHandler(EventDetailActivity.this) {

						Dialog loadingDialog;

						@Override
						public final void handleResponse(Response rsp) {
							super.handleResponse(rsp);

							if (rsp.isSuccess()) {

								List<MessageViewBean> beans = JsonUtils
										.parseMessageViews(rsp.getData());
								messageBean = new MessageListBean();
								// With an existing message, its conversation id is reused and
								// isNew is 0. With none, isNew is 1 and no conversation id is set.
								// Both cases address the leader by leaderId and leaderName.
								if (beans.size() > 0) {
									messageBean.setPlid(beans.get(0).getPlid());
									messageBean.setGroupId(leaderId);
									messageBean.setIsNew(0);
									messageBean.setToUsername(leaderName);
									messageBean.setMsgToId(leaderId);
								} else {
									messageBean.setGroupId(leaderId);
									messageBean.setIsNew(1);
									messageBean.setToUsername(leaderName);
									messageBean.setMsgToId(leaderId);
								}
								Intent intent = new Intent(
										EventDetailActivity.this,
										MessageDetailActivity.class);
								intent.putExtra("message", messageBean);
								EventDetailActivity.this.startActivity(intent);
							} else {
								LogAbout.error();
								IOSUtils.showToastOnUiThread(EventDetailActivity.this,
										rsp.getErrorMsg());
							}

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.e("onFailure", "" + errorResponse);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// The dialog created in onStart is closed here, whether the request
							// succeeded or failed.
							loadingDialog.dismiss();
						}

						@Override
						public void onStart() {
							super.onStart();
							loadingDialog = LightProgressDialog
									.create(EventDetailActivity.this);
							loadingDialog.show();

						}
					});
		}
	}

	/**
	 * Marks the collect button as collected: selected background, the label "已收藏" and the
	 * collected colour.
	 */
	final void showCollected() {
		collectButton.setBackgroundResource(R.drawable.event_detail_contact_selected);
		collectButton.setText("已收藏");
		collectButton.setTextColor(getResources().getColor(R.color.collected));
	}

	/**
	 * Group chat and position sharing are offered only to a logged-in user who leads or has joined
	 * the event. In that case all three contact buttons use 12sp text.
	 */
	final void updateContactButtons(LvyeHdDetail detail) {
		boolean contactable = true;

		if (!GlobalContext.isLoggedIn()) {
			contactable = false;
		} else {
			contactable = isLeader(detail) || EventDetailUtil.isJoined(detail);
		}

		if (contactable) {
			// 已参加或是领队，显示群聊和位置共享按钮
			chatButton.setVisibility(View.VISIBLE);
			positionButton.setVisibility(View.VISIBLE);
			callLeaderButton.setTextSize(12.0f);
			chatButton.setTextSize(12.0f);
			positionButton.setTextSize(12.0f);
		} else {
			// 未参加，隐藏群聊和位置共享按钮
			chatButton.setVisibility(View.GONE);
			positionButton.setVisibility(View.GONE);
			// When chat and position are hidden, the leader-call button is left alone in the row,
			// and its text is enlarged to 22sp.
			callLeaderButton.setTextSize(22.0f);
		}
	}

	final void showUncollected() {
		collectButton.setBackgroundResource(R.drawable.event_detail_contact);
		collectButton.setText("收藏");
		collectButton.setTextColor(getResources()
				.getColor(R.color.white));
	}

	/**
	 * When EventDetailUtil reports the event as hidden, the state name is shown as the reason the
	 * user cannot apply. Otherwise the reason line is removed.
	 */
	final void updateCantApplyReason(LvyeHdDetail detail) {
		// 显示不能报名的原因
		boolean hide = EventDetailUtil.isHidden(detail);
		if (hide) {
			cantApplyReasonText.setVisibility(View.VISIBLE);
			String reason = EventDetailUtil.getEventStateName(detail);
			cantApplyReasonText.setText(reason);
		} else {
			cantApplyReasonText.setVisibility(View.GONE);
		}
	}

	/**
	 * Required by CustomScrollView.OnScrollListener, but scroll position is not used.
	 */
	@Override
	public final void onScrolled() {
	}

	final void startApply(LvyeHdDetail detail) {
		// The apply form depends on the event's nature: "AA" and "commercial" each open their own
		// form. Both use request code 1, so onActivityResult reloads afterwards. Any other nature
		// only shows a toast.
		if (detail.getNature().equals("AA")) {
			Intent intent = new Intent(this, AAEventApplyActivity.class);
			intent.putExtra("event", detail);
			startActivityForResult(intent, 1);
		} else if (detail.getNature().equals("commercial")) {
			Intent intent = new Intent(this, EventApplyActivity.class);
			intent.putExtra("event", detail);
			startActivityForResult(intent, 1);
		} else {
			IOSUtils.showToastOnUiThread(EventDetailActivity.this, "活动性质不确定");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Request codes: 200 replays the apply click, 1 returns from an apply form, 1988 returns
		// from login. Other codes are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			applyButton.performClick();
			break;
		case 1:
			// The reload starts at once, and the flags below update the current detail locally so
			// the screen changes before the reload answers.
			loadEventDetail();
			// A missing result intent counts as not successful.
			boolean succ = (data != null) ? data.getBooleanExtra("success",
					false) : false;

			// 成功后直接分享
			if (resultCode == Activity.RESULT_OK)
				shareEvent();

			if (succ) {
				// On success the detail becomes cancellable and marked as applied, then it is
				// redrawn. Upcoming-event alarms are then refetched.
				detail.setCancelable(true);
				detail.setApplyStatus("applyed");
				detail.markEnded();
				applied = true;
				showDetail(detail);
				AlarmUtilCustomization.fetchUpcomingEvents(getApplicationContext());
			}
			break;
		case 1988:
			// 登录返回后继续之前的操作
			if (data != null) {
				// Integer.MAX_VALUE is the fallback when the extra is absent. It matches no case,
				// so nothing is replayed.
				int passedRequest = data.getIntExtra(
						BundleKey.IS_APPLY_REQUEST.toString(), Integer.MAX_VALUE);
				switch (passedRequest) {
				case 1000:
					LogAbout.trace();
					applyButton.performClick();
					break;
				case 1003:
					LogAbout.trace();
					// Collecting needs the loaded detail. Before the first load finishes, a toast
					// is shown and nothing is toggled.
					if (detail == null) {
						IOSUtils.showToastOnUiThread(EventDetailActivity.this,
								"活动还没有加载完哟～请稍等下下～");
						break;
					}
					new TaskCollectEvent().execute();
					break;
				case 1007:
					LogAbout.trace();
					upRightLayout.performClick();
					break;
				case 1001:
					LogAbout.trace();
					upLeftLayout.performClick();
					break;
				case 1005:
					LogAbout.trace();
					openLeaderMessage();
					break;
				case 1002:

					LogAbout.trace();

					// Runs the login check again, which passes now if login succeeded. It then
					// opens the member list with the event's tid, unlike the bottom-layout click,
					// which sends the detail's id, nature and leader.
					if (!requireLogin(1002)) {
						// 当前用户有权限
						MobclickAgent.onEvent(this, "d_showOrderList",
								"fromDetail");
						Intent intent = new Intent();
						intent.setClass(this, EventApplyListActivity.class);
						intent.putExtra("tid", event.getTid());
						startActivity(intent);
					}
					break;

				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// All listeners set in initViews land here. Cases that need a session call requireLogin
		// with the codes that onActivityResult replays.
		switch (v.getId()) {
		case R.id.withwho_upleft:
			// 领队
			MobclickAgent.onEvent(this, "u_showLeaderInfo", "fromDetail");
			Intent intent = new Intent(this, UserProfileActivity.class);
			// The profile screen receives the uid as a string. It is 0 if the detail has not
			// loaded yet.
			intent.putExtra("uid", "" + leaderId);
			startActivity(intent);
			break;
		case R.id.withwho_upright:
			// 副领队
			MobclickAgent.onEvent(this, "u_showLeaderInfo", "fromDetail");
			Intent intent1 = new Intent(this, UserProfileActivity.class);

			// Falls back to the main leader's profile when no named deputy was found.
			if (0 != deputyLeaderId) {
				intent1.putExtra("uid", "" + deputyLeaderId);
			} else {
				intent1.putExtra("uid", "" + leaderId);
			}
			LogAbout.trace();
			startActivity(intent1);
			break;
		// 底部点击
		case R.id.withwho_down:
			// The member list is not opened when the status line equals the exact cancelled-event
			// text. That makes this depend on EventDetailUtil.getStatusText returning that same
			// string.
			if (!requireLogin(1002)) {
				// 当前用户有权限
				if (!"活动已经取消".equals(signRemainText.getText().toString())) {
					MobclickAgent.onEvent(this, "d_showOrderList",
							"fromDetail");
					Intent intent2 = new Intent();
					intent2.setClass(this, EventApplyListActivity.class);
					intent2.putExtra("tid", detail.getHdId());
					intent2.putExtra("hdtype", detail.getNature());
					intent2.putExtra("leader", leaderId);
					startActivity(intent2);
				}
			}

			break;

		case R.id.call_leader:
			// A leader tapping "contact leader" gets an informational dialog instead of contact
			// options.
			if (GlobalContext.getCurrentUser() != null
					&& leaderId == GlobalContext.getCurrentUser().getUid()) {
				new AlertDialog.Builder(this)
						.setMessage("您就是当前活动的领队！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).show();
				break;
			}
			// The item index picks the action: 0 dials, 1 writes an SMS and 2 opens a private
			// message.
			String[] call_modes = { "打电话", "发短信", "站内消息" };
			new AlertDialog.Builder(this)
					.setTitle("联系领队")
					.setItems(call_modes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// All three options read from detail, so they stop with a
									// toast when it has not loaded.
									if (detail == null) {
										IOSUtils.showToastOnUiThread(
												EventDetailActivity.this, "无活动信息！");
										return;
									}
									switch (which) {
									case 0:
										MobclickAgent.onEvent(
												EventDetailActivity.this,
												"d_contactLeader", "phone");
										// Opens the dialer with the number filled in, using
										// ACTION_DIAL rather than placing the call.
										if (detail.getLeaderPhone() != null) {
											Uri uri = Uri.parse("tel:"
													+ detail.getLeaderPhone());
											Intent intent = new Intent(
													Intent.ACTION_DIAL, uri);
											startActivity(intent);
										} else {
											IOSUtils.showToastOnUiThread(
													EventDetailActivity.this,
													"没有领队的联系方式");
										}
										break;
									case 1:
										MobclickAgent.onEvent(
												EventDetailActivity.this,
												"d_contactLeader", "sms");
										// TextUtils.isEmpty rejects both null and empty numbers
										// before building the "smsto:" intent.
										if (!TextUtils.isEmpty(detail
												.getLeaderPhone())) {
											Intent sendIntent = new Intent(
													Intent.ACTION_SENDTO, Uri
															.parse("smsto:"
																	+ detail.getLeaderPhone()));
											sendIntent.putExtra("sms_body", "");
											startActivity(sendIntent);
										} else {
											IOSUtils.showToastOnUiThread(
													EventDetailActivity.this,
													"领队没有留下联系方式");
										}

										break;
									case 2:
										MobclickAgent
												.onEvent(
														EventDetailActivity.this,
														"msg_showPrivateMsg",
														"fromDetailLeader");
										// leaderId is still 0 until a render or isLeader sets it
										// from the detail, so the message lookup waits.
										if (leaderId == 0) {
											IOSUtils.showToastOnUiThread(
													EventDetailActivity.this,
													"等待活动加载完毕");
											return;
										}
										openLeaderMessage();
										break;
									default:
										break;
									}
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;

		case R.id.chat_with_others:
			// 群聊
			MobclickAgent.onEvent(this, "msg_showGroupMsg", "fromDetail");
			// The leader counts as joined. This sets the shared applied flag, so it stays true for
			// later checks.
			if (isLeader(detail)) {
				applied = true;
			}
			if (applied) {
				Intent intent2 = new Intent(this, ChatRoomActivity.class);
				intent2.putExtra("tid", event.getTid());
				intent2.putExtra("subject", event.getTitle());
				intent2.putExtra("hdtype", detail.getNature());
				intent2.putExtra("leader", leaderId);
				startActivity(intent2);
			} else {
				IOSUtils.showToastOnUiThread(EventDetailActivity.this, "需要先报名");
			}
			break;
		case R.id.position_others:
			// 位置分享
			MobclickAgent.onEvent(this, "d_showGroupLocation", "fromDetail");
			if (isLeader(detail)) {
				applied = true;
			}
			if (applied) {
				Intent intent3 = new Intent(this, TeammatePositionActivity.class);
				intent3.putExtra("tid", event.getTid());
				intent3.putExtra("subject", event.getTitle());
				startActivity(intent3);
			} else {
				IOSUtils.showToastOnUiThread(EventDetailActivity.this, "需要先报名");
			}
			break;

		case R.id.more_detail_btntv:
			MobclickAgent.onEvent(this, "d_showDescription");
			// Each sub-page is a new fragment that replaces the body container's content, with
			// arguments taken from the fields filled at load time. A field is null if that part
			// was not loaded.
			Bundle moreDetail = new Bundle();
			moreDetail.putString("tid", "" + event.getTid());
			// Set before the transaction so back, home and refresh know a sub-page is showing.
			inFragment = true;
			currentFragment = new EventMoreDetailFragment();
			currentFragment.setArguments(moreDetail);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_body, currentFragment).commit();
			break;
		case R.id.cost_btntv:
			MobclickAgent.onEvent(this, "d_showOtherDescription", "fee");
			Bundle cost = new Bundle();
			cost.putString("cost_json", costDetail);
			cost.putInt("commercialFeeType", detail.getCommercialFeeType()
					);

			// For commercialFeeType 2 the fee fragment receives the cost_detail JSON in place of
			// the commercialFee JSON. Other types get commercialFee, which may be null.
			if (detail.getCommercialFeeType() == 2) {
				cost.putString("commercialFee_json", costDetail);
			} else {
				cost.putString("commercialFee_json", commercialFeeDetail);
			}
			inFragment = true;
			currentFragment = new EventDetailCostFragment();
			currentFragment.setArguments(cost);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_body, currentFragment).commit();

			break;
		case R.id.route_btntv:
			MobclickAgent.onEvent(this, "d_showOtherDescription", "schedule");
			Bundle schedul = new Bundle();
			schedul.putString("scheduling_json", scheduleDetail);
			inFragment = true;
			currentFragment = new EventDetailScheduleFragment();
			currentFragment.setArguments(schedul);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_body, currentFragment).commit();
			break;
		case R.id.attention_btntv:
			MobclickAgent.onEvent(this, "d_showOtherDescription", "attention");
			Bundle attention = new Bundle();
			attention.putString("precautions_json", precautionsDetail);
			inFragment = true;
			currentFragment = new EventDetailAttentionFragment();

			currentFragment.setArguments(attention);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_body, currentFragment).commit();
			break;
		case R.id.collect_btn:
			// Code 1003 lets the login return replay this click through onActivityResult.
			if (!requireLogin(1003)) {
				// 当前用户有权限
				if (detail == null) {
					IOSUtils.showToastOnUiThread(EventDetailActivity.this,
							"活动还没有加载完哟～请稍等下下～");
					return;
				}
				new TaskCollectEvent().execute();
			}

			break;

		case R.id.apply:
			// Returns at once when the detail has not loaded, since every branch below reads it.
			if (detail == null) {
				LogAbout.error();
				return;
			}
			// An applied, cancellable user gets the cancel dialog. Anyone else gets a server check
			// of apply status before the apply form opens.
			if (!requireLogin(1000)) {
				// 当前用户有权限 (已登录状态)
				if (detail.isCancelable()) {
					// The dialog's view comes from the cancel_apply layout, and its cause field is
					// captured so the confirm handler can read the user's text.
					final View cancelChangeView = getLayoutInflater().inflate(
							R.layout.cancel_apply, null);
					cancelChangeView.findViewById(R.id.loading);
					final EditText cancelCause = (EditText) cancelChangeView
							.findViewById(R.id.cancle_cause);

					new AlertDialog.Builder(this)
							.setTitle("取消报名")
							.setView(cancelChangeView)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											final Editable causeText = cancelCause
													.getText();

											// A null or blank cause only shows a toast. The
											// request is sent only with a non-blank reason.
											if (causeText == null) {
												IOSUtils.showToastOnUiThread(
														EventDetailActivity.this,
														"取消报名原因不能为空!");
											} else {
												final String cause = causeText
														.toString();
												if (cause.trim()
														.equals("")) {
													IOSUtils.showToastOnUiThread(
															EventDetailActivity.this,
															"取消报名原因不能为空!");
												} else {
													RequestParams params = new RequestParams();
													params.put("tid", "" + detail.getHdId());
													params.put("uid", "" + userId);
													params.put("refundtype", "2");
													params.put("cause", cause);
													// "AA" events use one cancel endpoint and all others
													// use a second. The handler is bound to the activity
													// GlobalContext reports as current.
													HttpUtils.post(detail.getNature().equals("AA") ? "http://eventapi.example/index.php/event/cancel"
															: "http://eventapi.example/index.php/event/cancelcs",
															params,
															cancelHandler(GlobalContext
																	.getInstance()
																	.getCurrentActivity()));

												}

											}

										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
					MobclickAgent.onEvent(EventDetailActivity.this,
							"a_cancelOrder");
					break;
				}

				// tid is sent as a parameter. For commercial events the id and user id also form
				// the path of the order-status URL.
				RequestParams params = new RequestParams();
				params.put("tid", "" + detail.getHdId());
				String url = null;
				if (detail.getNature().equals("AA")) {
					url = "http://eventapi.example/index.php/eventv2/ApplyState";
				} else if (detail.getNature().equals("commercial")) {
					url = "http://api.mobile.example/api/order/status/"
							+ detail.getHdId() + "/" + userId + ".shtml";
				} else {
					// An event that is neither "AA" nor "commercial" skips the status check.
					// startApply then shows its "uncertain nature" toast.
					startApply(detail);
					break;
				}
			HttpUtils.get(url, params,new HDJsonHttpResponseHandler(this) {

					@Override
					public final void handleResponse(Response rsp) {
						super.handleResponse(rsp);
						LogAbout.info();
						// The raw response is turned into an apply status. Only a status that
						// allows applying opens the form; anything else shows the status's
						// message, and viewable statuses reload the detail on confirm.
						final EventDetailUtil.ApplyStatus status = EventDetailUtil
								.resolveApplyStatus(rsp);
						if (EventDetailUtil.canApply(status)) {
							MobclickAgent.onEvent(EventDetailActivity.this,
									"d_startOrder");
							startApply(detail);
						} else {
							new AlertDialog.Builder(EventDetailActivity.this)
									.setMessage(status.getRefreshMessage())
									.setNegativeButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													if (status.isViewable()) {
														loadEventDetail();
													}
												}
											}).show();
						}
					
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// The shared progress dialog is dismissed on failure and again in
						// onFinish. Dismissing an already closed dialog is harmless.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// Creates the dialog on the first request only, then shows the same
						// instance each time.
						if (progressDialog == null)
							progressDialog = LightProgressDialog
									.create(EventDetailActivity.this);
						progressDialog.show();
					}
				});

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Handles the cancel-application response. On success it unsubscribes the chat-room push tag,
	 * clears the local applied state, drops the cached event, refreshes alarms and offers a
	 * reload.
	 */
	private HDJsonHttpResponseHandler cancelHandler(Activity activity) {
		return new HDJsonHttpResponseHandler(activity) {
			// A non-cancellable progress dialog is shown in onStart and dismissed in onFinish when
			// it is showing.
			ProgressDialog loadingDialog = null;

			@Override
			public void onFinish() {
				super.onFinish();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				// This onStart does not call super, unlike the other handlers here.
				loadingDialog = new ProgressDialog(EventDetailActivity.this);
				loadingDialog.setMessage(getString(R.string.cancle_loading));
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}

			@Override
			public final void handleResponse(Response rsp) {
				super.handleResponse(rsp);
				if (rsp.isSuccess()) {
					try {
						JSONObject data = rsp.getData();
						// A successful response can still carry code 1 with a server message. That
						// message is shown, and none of the local state changes.
						if (data.has("code") && data.getInt("code") == 1) {
							new AlertDialog.Builder(EventDetailActivity.this)
									.setMessage(data.getString("msg"))
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											}).show();
							return;
						}
						// An explicit success false stops quietly without feedback. A JSON read
						// error also stops here.
						if (data.has("success")
								&& data.getBoolean("success") == false) {
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					// 取消系统tag
					PushTagManager.disableTag("eventapi_chatroom_"
							+ detail.getHdId());

					// 取消对聊天室的订阅
					ArrayList<String> tags = new ArrayList<String>();
					// The chat-room tag built from the event id is disabled in the push tag
					// manager and also unsubscribed through the push service.
					tags.add("eventapi_chatroom_" + detail.getHdId());
					PushServcieManager.sendUnsubscribe(
							getApplicationContext(), tags);

					// Local detail is updated to match the cancellation. The follow-up reload
					// replaces it with the server's view.
					detail.setApplyStatus("true");
					detail.setCancelable(false);
					JsonUtils.removeCachedEvent(detail.getHdId(),
							"hd_already_apply");
					AlarmUtilCustomization.fetchUpcomingEvents(getApplicationContext());

					// Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1), so the destroyed
					// check runs only above that level. Below it the dialog is shown without the
					// check.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) { // if版本大于4.2
						if (!isDestroyed()) {
							new AlertDialog.Builder(EventDetailActivity.this)
									.setMessage("取消报名成功!")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													loadEventDetail();
												}
											}).show();
						}
					} else {

						new AlertDialog.Builder(EventDetailActivity.this)
								.setMessage("取消报名成功!")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												loadEventDetail();
											}
										}).show();
					}

				} else {
					LogAbout.error();
					String errmsg = rsp.getErrorMsg();
					// A blank server error becomes the generic "操作失败!" message, shown as a toast
					// on the activity GlobalContext reports as current.
					if (StringUtils.isBlank(errmsg)) {
						errmsg = "操作失败!";
					}

					IOSUtils.showToastOnUiThread(GlobalContext.getInstance()
							.getCurrentActivity(), errmsg);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title lives in the action bar's custom view, found by the standard title id, so the
		// base activity must have set that custom view.
		TextView tvTitle = (TextView) getSupportActionBar().getCustomView()
				.findViewById(android.R.id.title);

		tvTitle.setText(R.string.event_detail);
		// userId is read once here. A login later in this screen does not update it, though the
		// session headers are read fresh on each request.
		if (GlobalContext.getCurrentUser() != null)
			userId = GlobalContext.getCurrentUser().getUid();
		this.setContentView(R.layout.hotevent_detail);

		// 带有type参数时根据content中的活动id加载
		String type = null;
		// A "type" extra selects the id-only open path. Without it, the intent must carry an Event
		// under "event".
		Bundle bun = this.getIntent().getExtras();
		if (bun != null) {
			type = bun.getString("type");
		}
		if (type != null) {
			tvTitle.setText(getIntent().getExtras().getString("title"));

			// The id arrives as a string in the "content" extra, with the screen title in "title".
			eventId = getIntent().getExtras().getString("content");

			LogAbout.trace();

			event = new Event();
			// Only the tid is set on the new event. Long.parseLong throws for a missing or
			// non-numeric id.
			event.setTid(Long.parseLong(eventId));

			this.initViews();

			// The first load runs 800 ms after creation rather than immediately. Both open paths
			// use the same delay.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					long id = Long.parseLong(eventId);

					RequestParams params = new RequestParams();
					params.put("tid", "" + id);
					params.put("uid", "" + userId);
					LogAbout.info();
					// The same session headers as loadEventDetail are added to the shared client
					// before the request.
					if (GlobalContext.isLoggedIn()) {
						HttpUtils.getClient().addHeader(
								"PHPSESSID",
								MySharedPreferences.loadUser(
										EventDetailActivity.this)
										.getSessionId());
						HttpUtils.getClient().addHeader(
								"user_id",
								""
										+ GlobalContext.getCurrentUser()
												.getUid());
						HttpUtils.getClient()
								.addHeader(
										"user_name",
										GlobalContext.getCurrentUser()
												.getUsername());
					}
								// Same flow as loadEventDetail's handler, except that it first
								// copies the title and first image into the bare event. This path
								// has only the string-body failure override.
								HttpUtils.get("http://eventapi.example/index.php/eventv2/infov2",params,new HDJsonHttpResponseHandler(EventDetailActivity.this){
									@Override
									public final void handleResponse(Response rsp) {
										super.handleResponse(rsp);

										LogAbout.trace();
										LogAbout.info();

										if (!rsp.isSuccess()) {
											LogAbout.error();
											IOSUtils.showToastOnUiThread(
													EventDetailActivity.this,
													rsp.getErrorMsg());
											System.out.println(">>>>>>>获取内容失败");
										} else {
											detail = JsonUtils.parseEventDetail(rsp.getData().toString());
											// 只带id打开时，分享、群聊和位置共享所需的标题和封面取自详情
											event.setTitle(detail.getTitle());
											// The cover is set only when the detail has at least
											// one image, so an empty list leaves the event's image
											// URL unset.
											if (detail.getImages() != null && !detail.getImages().isEmpty())
												event.setImageUrl(detail.getImages().get(0).imageUrl);
											applied = EventDetailUtil
													.isJoined(detail);
											// Same extraction rules as in loadEventDetail:
											// schedule and precautions are read unchecked, so a
											// missing key skips the remaining reads.
											try {
												if (!rsp.getData()
														.getJSONObject(
																"event_info")
														.isNull("cost_detail"))
													costDetail = rsp
															.getData()
															.getJSONObject(
																	"event_info")
															.getString(
																	"cost_detail");
												if (!rsp.getData()
														.getJSONObject(
																"event_info")
														.isNull("commercialFee"))
													commercialFeeDetail = rsp
															.getData()
															.getJSONObject(
																	"event_info")
															.getString(
																	"commercialFee");
												scheduleDetail = rsp
														.getData()
														.getJSONObject(
																"event_info")
														.getString("scheduling");
												precautionsDetail = rsp
														.getData()
														.getJSONObject(
																"event_info")
														.getString("precautions");

											} catch (JSONException e) {
												e.printStackTrace();
											}

											// Saves the event with its collected flag, then runs
											// TaskGetIsCollectEvent to sync the collect button,
											// exactly as in loadEventDetail.
											final List<Event> events = new ArrayList<Event>();
											events.add(event);
											new AsyncTask() {
												@Override
												protected Object doInBackground(
														Object... params) {
													for (Event dbEvent : events) {
														dbEvent.setIsMine(0);
														dbEvent.setCurrentMembers(EventManager
																.isCollected(dbEvent
																		.getTid()) ? 1
																: 0);
													}

													EventManager
															.saveMyEvents(
																	events,
																	Event.MY_EVENT_STATUT.normal);

													return null;
												}

												protected void onPostExecute(
														Object result) {
													new TaskGetIsCollectEvent()
															.execute();
												}
											}.execute();

											bodyLayout
													.setVisibility(View.VISIBLE);
											bottomLayout
													.setVisibility(View.VISIBLE);
											bottomLayout
													.setAnimation(AnimationUtils
															.loadAnimation(
																	getApplicationContext(),
																	R.anim.activity_scroll_to_top));
											// 显示indeterminate progress动画时，需要加此判断
											if (refreshMenuItem != null) {
												refreshMenuItem.setActionView(null);
											}
											if (detail != null) {
												pagerAdapter.setImages(detail
														.getImages());
												pagerAdapter
														.notifyDataSetChanged();
											}
											showDetail(detail);
										}
									}				

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										LogAbout.error();
										super.onFailure(statusCode, headers,
												responseString, throwable);
										LogAbout.error();
										if (refreshMenuItem != null) {
											refreshMenuItem.setActionView(null);
										}
									}
									
								});

				}
			}, 800);

			return;
		}

		// The event extra must be present on this path. It is read without a null check on the
		// extras bundle.
		event = (Event) this.getIntent().getExtras().get("event");
		this.initViews();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadEventDetail();
			}
		}, 800);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.event_detail_menu, menu);

		// Kept so load callbacks can stop the refresh spinner. It is null until the menu has been
		// created.
		refreshMenuItem = menu.findItem(R.id.menu_refresh);

		return super.onCreateOptionsMenu(menu);
	}

	/** 点击ActionBar */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true, so every item counts as handled, including ids with no case here.
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh is refused while a sub-page is open, because the body container then holds
			// the fragment rather than the detail views.
			if (inFragment) {
				IOSUtils.showToastOnUiThread(EventDetailActivity.this,
						"请重新进入该页面");

			} else {
				item.setActionView(R.layout.indeterminate_progress_action);
				loadEventDetail();
			}

			break;
		case android.R.id.home:
			// Home closes an open sub-page first and finishes the activity only when none is
			// showing. Back in onKeyDown follows the same rule.
			if (inFragment) {
				getSupportFragmentManager().beginTransaction()
						.remove(currentFragment).commit();
				inFragment = false;
			} else {
				this.finish();
			}

			break;
		case R.id.menu_item_share:
			// Sharing needs the detail title and id, so it waits for the first load.
			if (detail == null) {
				IOSUtils.showToastOnUiThread(EventDetailActivity.this,
						"活动还没有加载完哟～请稍等下下～");
				return true;
			}
			shareEvent();
			break;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Pressing any key while the apply-status progress dialog is showing cancels all pending
		// HTTP requests.
		if (progressDialog != null && progressDialog.isShowing()) {
			HttpUtils.cancelAll();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (inFragment) {
				getSupportFragmentManager().beginTransaction()
						.remove(currentFragment).commit();
				inFragment = false;
			} else {
				this.finish();
			}
			handled = true;
		}

		// Keys other than back return false without calling super, so this override does not pass
		// them on.
		return handled;
	}

	/** 点击收藏按钮的处理 */
	protected class TaskCollectEvent extends AsyncTask {
		/**
		 * Toggles the collection in the local database, then flips the event's flag to match. This
		 * assumes the flag already agrees with the database, which TaskGetIsCollectEvent keeps
		 * true after each load.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			EventManager.toggleCollect(event);
			event.setCurrentMembers(event.getCurrentMembers() == 0 ? 1 : 0);
			LogAbout.trace();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogAbout.trace();

			MobclickAgent.onEvent(EventDetailActivity.this, "d_addBookmark");

			// The button and toast follow the flipped flag: 1 means now collected, 0 means
			// removed.
			if (event.getCurrentMembers() == 1) {
				showCollected();
				IOSUtils.showToastOnUiThread(EventDetailActivity.this, "收藏成功");
			} else {
				showUncollected();
				IOSUtils.showToastOnUiThread(EventDetailActivity.this, "已取消收藏");
			}
		}
	}

	/** 是否已经收藏过 */
	protected class TaskGetIsCollectEvent extends AsyncTask {
		/**
		 * Reads the collected state for this event's tid from the local database off the UI
		 * thread.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return EventManager.isCollected(event.getTid());
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// When the button is not bound yet, neither the button nor the event flag is updated.
			if (collectButton != null) {
				if ((Boolean) result) {
					showCollected();
				} else {
					showUncollected();
				}
				// Stores the database answer back into the event's flag as 1 or 0, so showDetail
				// and TaskCollectEvent start from the stored state.
				event.setCurrentMembers(((Boolean) result) == true ? 1 : 0);
			}

		}
	}

	/**
	 * Left empty without calling super, so the framework's default restore of saved view state
	 * does not run here. Content comes back only through the load that onCreate starts.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
