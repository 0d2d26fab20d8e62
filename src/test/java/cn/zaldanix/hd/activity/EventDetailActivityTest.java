/*
 * Drives EventDetailActivity against the local server (StandInServer), opened the way its callers
 * open it: from a LIST banner, a DETAIL banner, the developer list, or an intent carrying the tid.
 * It checks the fields shown, the screens each control starts, and the apply-button rules in
 * EventDetailUtil. Each test starts logged out, and session headers are dropped before and after
 * every test. open waits in two stages: first for the detail to load and its body to show, then
 * for the AsyncTask pool to drain and the main looper to go idle. state renders one parsed detail
 * as a compact string, so each rule case fits in one assertion.
 */
package cn.zaldanix.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zaldanix.hd.Session;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.EventDetailUtil;
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.support.database.manage.EventManager;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.views.HackyViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The event detail, opened as its callers open it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		// Every test starts with uid 0, which the login helper treats as logged out; tests needing
		// a user call login again.
		login(0, null);
	}

	/** The detail adds the user's session headers to the shared client for good: take them off. */
	@Before
	@After
	public void dropSessionHeaders() {
		// Carries both @Before and @After, so headers left by an earlier test or by this one are
		// removed either way.
		Session.dropSession();
	}

	/** Saves the seed user uid (session "sess-uid") as the current user; 0 logs out. */
	static void login(long uid, String name) {
		Session.saveUser(uid, name, "sess-" + uid);
	}

	/** Runs the paused main looper (delays included) until done, for at most 5 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 250 rounds. Each advances the paused main looper's clock by 100 ms and sleeps 20
		// ms of real time for background threads. That is 250 × 20 ms = 5 s real, while the looper
		// clock can move up to 25 s.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Checks once more after the loop, so a condition met on the last round passes and a real
		// timeout fails with "timed out".
		assertTrue("timed out", done.getAsBoolean());
	}

	static EventDetailActivity open(Intent intent) throws InterruptedException {
		final EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		// First stage: the detail has been parsed into the field and the body layout made visible.
		await(() -> activity.detail != null && activity.findViewById(R.id.fl_body).getVisibility() == View.VISIBLE);
		// The screen's own checks (the collect state among them) run as AsyncTasks: let them answer first.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Second stage: equal counts mean every task submitted to the pool so far has finished,
		// and an idle looper means their results have been delivered to the UI.
		await(() -> tasks.getCompletedTaskCount() == tasks.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
		return activity;
	}

	/** As a DETAIL banner or TestListActivity opens it: type, title and the tid as content. */
	static EventDetailActivity open(long tid) throws InterruptedException {
		// The content extra is the tid as a string, for example "101".
		return open(new Intent().putExtra("type", "DETAIL").putExtra("title", "活动").putExtra("content", "" + tid));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String textIn(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String title(SherlockFragmentActivity activity) {
		// The action bar uses a custom view; its android.R.id.title text is the screen title the
		// tests compare.
		return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static Intent next(Activity activity, Class<?> screen) {
		// Pops the next started activity and fails unless it targets the given class; each call
		// consumes one intent, so tests call it once per click.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void aHotListRowOpensTheDetailWithEveryField() throws Exception {
		// A LIST banner's content is a comma-separated list of tids; three ids give the three rows
		// awaited below.
		Intent banner = new Intent().putExtra("type", "LIST").putExtra("title", "周末好去处").putExtra("content", "101,103,104");
		final ViewPagerListActivity list = Robolectric.buildActivity(ViewPagerListActivity.class, banner).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		await(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(null, 0, 0);
		EventDetailActivity a = open(next(list, EventDetailActivity.class));

		assertEquals("活动详情", title(a));
		assertEquals("香山红叶徒步", text(a, R.id.event_title));
		assertEquals("30+", text(a, R.id.cost_text));
		assertEquals("AA活动", text(a, R.id.event_type_tab));
		// The period is matched loosely as MM-dd - MM-dd with the day count in parentheses, so the
		// check holds whatever dates the server returns.
		assertTrue(text(a, R.id.event_period_tab).matches("\\d\\d-\\d\\d - \\d\\d-\\d\\d \\(1天\\)"));
		assertEquals("老王", text(a, R.id.leader_tab_name01));
		assertEquals("阿杰", text(a, R.id.leader_tab_name02));
		assertTrue(text(a, R.id.event_feature_tv).startsWith("深秋香山"));
		assertEquals("香山公园东门", text(a, R.id.gather_add_tv));
		assertEquals("北京,北京-北京,海淀", text(a, R.id.gather_start_end_tv));
		assertEquals("香山公园", text(a, R.id.gather_event_add_tv));
		assertEquals("12公里", text(a, R.id.gather_length_tv));
		// 3 applied and 17 remaining means 20 places in all, since 20 − 3 = 17.
		assertEquals("已报名3，剩余17", text(a, R.id.sign_remain));
		assertEquals("立即报名", text(a, R.id.apply));
		assertFalse(shown(a, R.id.tvReasonOfCantApply));
		assertFalse(shown(a, R.id.chat_with_others));
		// Two photos give two pager pages, so dot_02 is shown and dot_03 stays hidden.
		assertEquals(2, a.viewPager.getAdapter().getCount());
		assertTrue(shown(a, R.id.dot_02));
		assertFalse(shown(a, R.id.dot_03));
	}

	@Test
	public void aDetailBannerOpensTheEventByItsId() throws Exception {
		MainActivity main = MainActivityTest.launch();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner);
		((View) banner.getAdapter().instantiateItem(banner, 1)).findViewById(R.id.fp_vp_item).performClick();
		EventDetailActivity a = open(next(main, EventDetailActivity.class));
		assertEquals("箭扣长城穿越", title(a));
		assertEquals("箭扣长城穿越", text(a, R.id.event_title));
		assertEquals("已报名1，剩余14", text(a, R.id.sign_remain));
		assertFalse(shown(a, R.id.withwho_upright));
	}

	@Test
	public void theDeveloperListOpensItsEvents() throws Exception {
		TestListActivity list = Robolectric.buildActivity(TestListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.testlist);
		rows.performItemClick(null, 0, 0);
		assertEquals("慕田峪长城徒步", text(open(next(list, EventDetailActivity.class)), R.id.event_title));
		// Row 17 of the developer list opens a different event than row 0, so each row maps to a
		// fixed event.
		rows.performItemClick(null, 17, 17);
		assertEquals("坝上草原", text(open(next(list, EventDetailActivity.class)), R.id.event_title));
	}

	@Test
	public void applyStartsTheApplyScreenOfTheEventsNature() throws Exception {
		login(1005, "林子");
		EventDetailActivity a = open(101);
		a.findViewById(R.id.apply).performClick();
		// The apply screen starts after an asynchronous step, hence the wait. It is started for
		// result with request code 1 and carries the whole parsed detail under "event".
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AAEventApplyActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		assertEquals(101L, (long) ((LvyeHdDetail) started.intent.getSerializableExtra("event")).getHdId());

		login(1001, "山风");
		// Event 108 opens EventApplyActivity rather than the AA apply screen, so the screen chosen
		// depends on the event.
		EventDetailActivity b = open(108);
		b.findViewById(R.id.apply).performClick();
		await(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
		assertEquals(EventApplyActivity.class.getName(),
				shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void collectTogglesAndPersists() throws Exception {
		login(1001, "山风");
		EventDetailActivity a = open(103);
		// The collect state is fetched after opening, so the test waits for the not-collected
		// label before toggling.
		await(() -> "收藏".equals(text(a, R.id.collect_btn)));
		a.findViewById(R.id.collect_btn).performClick();
		await(() -> "已收藏".equals(text(a, R.id.collect_btn)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The collected state is stored locally through EventManager; a fresh screen for the same
		// event must read it back.
		assertTrue(EventManager.isCollected(103));

		EventDetailActivity again = open(103);
		await(() -> "已收藏".equals(text(again, R.id.collect_btn)));
		again.findViewById(R.id.collect_btn).performClick();
		await(() -> "收藏".equals(text(again, R.id.collect_btn)));
		assertFalse(EventManager.isCollected(103));
	}

	@Test
	public void contactingTheLeaderDialsTextsOrOpensTheConversation() throws Exception {
		login(1001, "山风");
		EventDetailActivity a = open(101);
		// Items 0 and 1 of the contact dialog dial and text the leader's number; item 2, below,
		// opens a private conversation.
		String[] expected = { "tel:13800001002", "smsto:13800001002" };
		for (int which = 0; which < 2; which++) {
			a.findViewById(R.id.call_leader).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			assertEquals(expected[which], shadowOf(a).getNextStartedActivity().getData().toString());
		}
		a.findViewById(R.id.call_leader).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Opening the conversation takes a round trip that yields a plid above 0, so the test
		// waits for the screen to start.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		MessageListBean message = (MessageListBean) next(a, MessageDetailActivity.class).getSerializableExtra("message");
		assertEquals(1002, message.getMsgToId());
		assertEquals("老王", message.getToUsername());
		assertEquals(0, message.getIsNew());
		assertTrue(message.getPlid() > 0);
	}

	@Test
	public void anApplicantReachesChatPositionsProfilesAndTheApplicantList() throws Exception {
		login(1001, "山风");
		EventDetailActivity a = open(101);
		assertTrue(shown(a, R.id.chat_with_others));
		a.findViewById(R.id.chat_with_others).performClick();
		Intent chat = next(a, ChatRoomActivity.class);
		assertEquals(101L, chat.getLongExtra("tid", 0));
		assertEquals("香山红叶徒步", chat.getStringExtra("subject"));
		// hdtype carries the event's nature "AA" and leader the leader's uid 1002.
		assertEquals("AA", chat.getStringExtra("hdtype"));
		assertEquals(1002L, chat.getLongExtra("leader", 0));

		a.findViewById(R.id.position_others).performClick();
		Intent positions = next(a, TeammatePositionActivity.class);
		assertEquals(101L, positions.getLongExtra("tid", 0));
		assertEquals("香山红叶徒步", positions.getStringExtra("subject"));

		a.findViewById(R.id.withwho_upleft).performClick();
		assertEquals("1002", next(a, UserProfileActivity.class).getStringExtra("uid"));
		// The two upper slots open the profiles of uids 1002 and 1004; withwho_down opens the full
		// applicant list.
		a.findViewById(R.id.withwho_upright).performClick();
		assertEquals("1004", next(a, UserProfileActivity.class).getStringExtra("uid"));

		a.findViewById(R.id.withwho_down).performClick();
		Intent applicants = next(a, EventApplyListActivity.class);
		assertEquals(101L, applicants.getLongExtra("tid", 0));
		assertEquals(1002L, applicants.getLongExtra("leader", 0));
	}

	@Test
	public void aDetailWithoutLeaderInfoShowsAndStillOpensChatAndApplicants() throws Exception {
		login(1001, "山风");
		EventDetailActivity a = open(101);
		// Replaces the loaded detail with one that has no leader_info and renders it again with
		// showDetail. Chat and the applicant list must still open, with leader 0.
		a.detail = JsonUtils.parseEventDetail("{\"event_info\":{\"tid\":101,\"nature\":\"AA\",\"start_time\":1,\"end_time\":1,"
				+ "\"event_status\":\"applying\",\"apply_status\":\"applyed\",\"need_number\":10}}");
		a.showDetail(a.detail);
		assertEquals("取消报名", text(a, R.id.apply));
		a.findViewById(R.id.chat_with_others).performClick();
		assertEquals(0L, next(a, ChatRoomActivity.class).getLongExtra("leader", -1));
		a.findViewById(R.id.withwho_down).performClick();
		assertEquals(0L, next(a, EventApplyListActivity.class).getLongExtra("leader", -1));
	}

	@Test
	public void subPagesShowTheirDataAndBackClosesThemFirst() throws Exception {
		EventDetailActivity a = open(101);
		a.findViewById(R.id.route_btntv).performClick();
		// Idling lets the sub-page transaction finish before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:30 东门集合；08:00 上山；12:00 鬼见愁午餐；15:00 下山解散", text(a, R.id.detail_page_text));
		// Back closes only the sub-page: its view is gone and the activity keeps running.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(a.findViewById(R.id.detail_page_text));
		assertFalse(a.isFinishing());

		a.findViewById(R.id.attention_btntv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("穿登山鞋，自备午餐和2升水", text(a, R.id.detail_page_text));
		// The home (up) item also closes a sub-page.
		shadowOf(a).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(a.findViewById(R.id.detail_page_text));

		a.findViewById(R.id.more_detail_btntv).performClick();
		// The more-detail page loads its text asynchronously, hence the wait rather than a single
		// idle.
		await(() -> a.findViewById(R.id.detail_page_text) != null && text(a, R.id.detail_page_text).startsWith("深秋香山"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back closes the sub-page, the second finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		// Event 106 shows a three-row cost list starting at ¥ 180, with the commercial fee text
		// hidden; 107 shows the fee text instead.
		for (long tid : new long[] { 106, 107 }) {
			EventDetailActivity b = open(tid);
			b.findViewById(R.id.cost_btntv).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView costs = (ListView) b.findViewById(R.id.cost_list);
			View first = costs.getAdapter().getView(0, null, costs);
			assertEquals("必付", textIn(first, R.id.cost_must));
			if (tid == 106) {
				assertEquals(3, costs.getAdapter().getCount());
				assertEquals("¥ 180", textIn(first, R.id.cost_num));
				assertFalse(shown(b, R.id.commercial_fee));
			} else {
				assertEquals("费用包含：往返交通、住宿、向导\n费用不含：个人装备\n费用说明：报名后需预付500元", text(b, R.id.commercial_fee));
			}
		}
	}

	@Test
	public void tappingAPhotoOpensTheAlbumAtThatPhoto() throws Exception {
		EventDetailActivity a = open(101);
		// Switching to page 1 without animation must mark dot_02 with the selected drawable.
		a.viewPager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.radio_selected, shadowOf(a.findViewById(R.id.dot_02).getBackground()).getCreatedFromResId());
		// Pages are found by ids equal to their index, so id 1 is the second photo.
		a.viewPager.findViewById(1).performClick();
		Intent album = next(a, EventImagesActivity.class);
		// The start position travels under the key "postion"; it must be 1 for the second photo,
		// and the album opens there.
		assertEquals(1, album.getIntExtra("postion", 0));

		EventImagesActivity images = Robolectric.buildActivity(EventImagesActivity.class, album).setup().get();
		HackyViewPager pager = (HackyViewPager) images.findViewById(R.id.images_vp);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("香山红叶徒步", title(images));
	}

	@Test
	public void shareSendsTheTitleTheLinkAndTheCachedCover() throws Exception {
		EventDetailActivity a = open(103);
		// Share attaches the cover from ImageLoader's disc cache, keyed by its URL, so the test
		// waits until the file exists.
		final File cover = ImageLoader.getInstance().getDiscCache().get("http://www.hiking.example/img/jiankou-1.png");
		await(() -> cover.isFile());
		shadowOf(a).clickMenuItem(R.id.menu_item_share);
		// Share starts a chooser, so the real send intent is read from its EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("箭扣长城穿越 http://www.hiking.example/trip/103/"));
		assertEquals(cover.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring("file://".length()));
	}

	@Test
	public void refreshReloadsTheDetailButNotOnASubPage() throws Exception {
		EventDetailActivity a = open(101);
		LvyeHdDetail before = a.detail;
		// While loading, the refresh item carries an action view; once a new detail object
		// replaces the old one, the action view is cleared.
		a.onOptionsItemSelected(a.refreshMenuItem);
		assertTrue(a.refreshMenuItem.getActionView() != null);
		await(() -> a.detail != before);
		assertNull(a.refreshMenuItem.getActionView());

		a.findViewById(R.id.cost_btntv).performClick();
		// On a sub-page, refresh is refused with a toast asking to reopen the page.
		a.onOptionsItemSelected(a.refreshMenuItem);
		assertEquals("请重新进入该页面", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoggedOutTapLogsInAndThenCarriesOn() throws Exception {
		EventDetailActivity a = open(104);
		a.findViewById(R.id.collect_btn).performClick();
		// Logged out, collecting starts the login screen for result with code 1988, marking the
		// pending action with IS_APPLY_REQUEST 1003.
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(login2lvye.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1988, login.requestCode);
		assertEquals(1003, login.intent.getIntExtra("IS_APPLY_REQUEST", 0));

		login(1001, "山风");
		// Returning RESULT_OK with the same marker resumes the pending collect, now as uid 1001.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("IS_APPLY_REQUEST", 1003));
		await(() -> "已收藏".equals(text(a, R.id.collect_btn)));
		assertTrue(EventManager.isCollected(104));
	}

	/** The apply button and the places text as EventDetailUtil gives them for one detail. */
	static String state(String eventStatus, String applyStatus, long need, String more) {
		// Builds the minimal JSON the parser reads: the two statuses, 4 applied, the given places,
		// 4 confirmed and leader 1002. The more text is appended raw and must begin with a comma.
		LvyeHdDetail d = JsonUtils.parseEventDetail("{\"event_info\":{\"event_status\":\"" + eventStatus
				+ "\",\"apply_status\":\"" + applyStatus + "\",\"apply_number\":4,\"need_number\":" + need
				+ ",\"comfirm_number\":4,\"leader_info\":{\"uid\":1002,\"leader_name\":\"老王\",\"leader_avatar\":\"\"}" + more + "}}");
		// Yields the label, or the label plus ",不可点" when not clickable, or "隐藏:" plus the state
		// name when hidden; then "|" and the status text.
		return (EventDetailUtil.isButtonVisible(d) ? EventDetailUtil.getButtonLabel(d) + (EventDetailUtil.isClickable(d) ? "" : ",不可点")
				: "隐藏:" + EventDetailUtil.getEventStateName(d)) + "|" + EventDetailUtil.getStatusText(d);
	}

	@Test
	public void theApplyButtonFollowsTheEventStatusThenTheApplyStatusThenThePlaces() {
		// 4 applied of 10 places leaves 10 − 4 = 6.
		String open = "|已报名4，剩余6";
		// Still logged out from setUp, the button reads 立即报名 even for a cancelled, blacklisted
		// event; the cases below need a user.
		assertEquals("立即报名" + open, state("cancel", "applyed", 10, ",\"is_blacklist\":true"));
		login(1001, "山风");
		// The event status is checked first: cancel hides the button whatever the apply status.
		assertEquals("隐藏:该活动已被取消，不可报名|活动已经取消", state("cancel", "applyed", 10, ""));
		assertEquals("隐藏:活动已经关闭|活动已经取消", state("closed", "", 10, ""));
		assertEquals("隐藏:活动已经关闭" + open, state("block", "", 10, ""));
		assertEquals("隐藏:该活动已结束" + open, state("ended", "", 10, ""));
		assertEquals("隐藏:该活动已结束" + open, state("eventend", "verified", 10, ""));
		assertEquals("隐藏:副领队的报名信息尚未确认，暂时不可报名" + open, state("subleader not confirm", "", 10, ""));
		// A confirmed applicant keeps a visible but unclickable button, and with 4 places and 4
		// applied the status reads 您已报名.
		assertEquals("领队已确认,不可点|您已报名", state("endapply", "verified", 4, ""));
		assertEquals("取消报名|您已报名", state("eventunderway", "applyed", 4, ""));
		assertEquals("隐藏:该活动报名已结束" + open, state("endapply", "", 10, ""));
		assertEquals("隐藏:该活动报名已结束" + open, state("upcoming", "", 10, ""));
		assertEquals("隐藏:活动正在进行，无法报名" + open, state("eventunderway", "", 10, ""));
		// A full event (4 places, 4 applied, so 4 − 4 = 0 left) hides the button even with
		// blacklist set, so fullness is checked first.
		assertEquals("隐藏:该活动报名人数已满，不可报名|已报名4，剩余0", state("applying", "true", 4, ",\"is_blacklist\":true"));
		assertEquals("隐藏:您已被领队加入黑名单，无法报名该活动；如需参加，请联系领队" + open,
				state("applying", "", 10, ",\"is_blacklist\":true,\"is_friend_limit\":true"));
		assertEquals("隐藏:该活动仅领队好友可报名；如需参加，请联系领队" + open, state("applying", "", 10, ",\"is_friend_limit\":true"));
		assertEquals("立即报名" + open, state("applying", "", 10, ""));
	}

	@Test
	public void theScreenHidesTheLeadersButtonGreysAConfirmedOneAndStopsAtACancelledEvent() throws Exception {
		login(1002, "老王");
		// The leader gets no apply button and no reason text, but does get chat; contacting the
		// leader tells them they are the leader.
		EventDetailActivity leader = open(101);
		assertFalse(shown(leader, R.id.apply));
		assertFalse(shown(leader, R.id.tvReasonOfCantApply));
		assertTrue(shown(leader, R.id.chat_with_others));
		leader.findViewById(R.id.call_leader).performClick();
		assertEquals("您就是当前活动的领队！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		login(1003, "小雨");
		EventDetailActivity verified = open(101);
		assertEquals("领队已确认", text(verified, R.id.apply));
		assertFalse(verified.findViewById(R.id.apply).isClickable());

		login(1001, "山风");
		EventDetailActivity cancelled = open(109);
		assertFalse(shown(cancelled, R.id.apply));
		assertEquals("该活动已被取消，不可报名", text(cancelled, R.id.tvReasonOfCantApply));
		assertEquals("活动已经取消", text(cancelled, R.id.sign_remain));
		// For a cancelled event, the applicant entry starts nothing.
		cancelled.findViewById(R.id.withwho_down).performClick();
		assertNull(shadowOf(cancelled).getNextStartedActivity());

		EventDetailActivity unknownNature = open(111);
		// An event of unknown nature shows 未知, and apply shows a toast instead of starting a
		// screen.
		assertEquals("未知", text(unknownNature, R.id.event_type_tab));
		unknownNature.findViewById(R.id.apply).performClick();
		assertEquals("活动性质不确定", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(unknownNature).getNextStartedActivity());
	}
}
