package cn.zaldanix.hd.activity;

import static cn.zaldanix.hd.activity.EventDetailActivityTest.await;
import static cn.zaldanix.hd.activity.EventDetailActivityTest.login;
import static cn.zaldanix.hd.activity.EventDetailActivityTest.next;
import static cn.zaldanix.hd.activity.EventDetailActivityTest.open;
import static cn.zaldanix.hd.activity.EventDetailActivityTest.shown;
import static cn.zaldanix.hd.activity.EventDetailActivityTest.text;
import static cn.zaldanix.hd.activity.EventDetailActivityTest.textIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.zaldanix.hd.Session;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.support.database.manage.PushTagManager;

/** Applying from the event detail, the applicant list, cancelling, usual apply info and the instructions. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
	private final GlobalContext context = GlobalContext.getInstance();

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		login(0, null);
	}

	/**
	 * This runs both before and after each test because the client holding the headers outlives a
	 * single test.
	 */
	@Before
	@After
	public void dropSessionHeaders() {
		Session.dropSession();
	}

	/** Taps the detail's apply button and opens the apply screen it starts for result 1. */
	static <T extends EventApplyActivity> T applyFrom(EventDetailActivity a, Class<T> screen) throws Exception {
		a.findViewById(R.id.apply).performClick();
		// The detail starts the form asynchronously, so this waits for a queued started-for-result
		// intent. Peek leaves the intent queued, and the next line takes it.
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		// Fails if the detail picked a different form class, for example the plain form where the
		// AA form was expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The form is built from the exact intent the detail sent, so it gets the same extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Taps 提交报名 and gives the toast or the dialog message that answers it. */
	static String submit(EventApplyActivity form) throws Exception {
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		form.findViewById(R.id.apply_submit).performClick();
		// Field checks answer with a toast and others may answer with a dialog. Both were reset
		// above so an old one is not taken for this submit's answer. When both exist, the toast
		// wins.
		await(() -> ShadowToast.getLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Hands the form's result back to the detail and waits until it shows the enrolment. */
	static void backToDetail(EventDetailActivity a, EventApplyActivity form) throws Exception {
		// The form must have set RESULT_OK before its dialog is confirmed, and confirming the
		// dialog finishes the form.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		// The form's result is handed to the detail by hand, as if the form had returned it.
		shadowOf(a).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The apply button's label changing to 取消报名 shows the detail has picked up the enrolment.
		await(() -> "取消报名".equals(text(a, R.id.apply)));
	}

	/** Cancels through the detail's dialog with the given reason; gives the toast or the answer's dialog message. */
	static String cancel(EventDetailActivity a, String cause) throws Exception {
		ShadowToast.reset();
		a.findViewById(R.id.apply).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.cancle_cause)).setText(cause);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A blank or whitespace-only reason returns the toast at once, without waiting for any
		// dialog.
		if (cause.trim().isEmpty()) {
			return ShadowToast.getTextOfLatestToast();
		}
		// This waits for a dialog other than the cancel dialog itself, and that dialog must carry
		// the success message.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& "取消报名成功!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label going back to 立即报名 shows the detail has refreshed after the cancel.
		await(() -> "立即报名".equals(text(a, R.id.apply)));
		return "取消报名成功!";
	}

	@Test
	public void anAaEventIsAppliedToListedAndCancelledFromTheDetail() throws Exception {
		login(1005, "林子");
		// Usual apply info is stored under the uid followed by the field name, for example
		// 1005truename. The form below is expected to prefill from these keys.
		String[][] usual = { { "truename", "林小林" }, { "mobile", "13912345678" }, { "gender", "女" },
				{ "ymobile", "13712345678" }, { "experience", "五次徒步" } };
		for (String[] field : usual) {
			MySharedPreferences.putUsualString(context, "1005" + field[0], field[1]);
		}
		EventDetailActivity a = open(101);
		AAEventApplyActivity form = applyFrom(a, AAEventApplyActivity.class);
		assertEquals("香山红叶徒步", text(form, R.id.apply_event_title));
		assertEquals("林小林|13912345678|女|13712345678|五次徒步", text(form, R.id.truename) + "|" + text(form, R.id.mobile)
				+ "|" + text(form, R.id.gender) + "|" + text(form, R.id.ymobile) + "|" + text(form, R.id.experience));
		// The ID card field is hidden on this AA form for event 101. It is shown for event 106 in
		// the insured-event test.
		assertFalse(shown(form, R.id.idcard));
		set(form, R.id.nusers, "2");
		assertEquals("报名成功!", submit(form));
		assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("success", false));
		// A successful apply adds the event's chat room push tag and broadcasts a subscription.
		// The most recent broadcast must carry that single tag.
		assertTrue(PushTagManager.hasActiveTag("eventapi_chatroom_101"));
		Intent subscribe = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
		assertTrue(subscribe.getBooleanExtra("is_subscribe", false));
		assertEquals("[eventapi_chatroom_101]", subscribe.getStringArrayListExtra("subscribe_tags").toString());
		// The applied event is recorded in hd_already_apply as JSON that contains its id.
		assertTrue(MySharedPreferences.getStringPref(context, "hd_already_apply").contains("\"id\":101"));
		backToDetail(a, form);
		assertEquals("您已报名", text(a, R.id.sign_remain));

		a.findViewById(R.id.withwho_down).performClick();
		EventApplyListActivity list = Robolectric.buildActivity(EventApplyListActivity.class,
				next(a, EventApplyListActivity.class)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.apply_list);
		await(() -> rows.getAdapter() != null);
		// Five rows: a leader, a deputy leader and three applicants. The last applicant is this
		// test's user with the 2 people just entered.
		assertEquals(5, rows.getAdapter().getCount());
		String[] shown = new String[5];
		for (int i = 0; i < 5; i++) {
			android.view.View row = rows.getAdapter().getView(i, null, rows);
			shown[i] = textIn(row, R.id.tv_nickname) + " " + textIn(row, R.id.tv_nusers)
					+ (row.findViewById(R.id.tv_verified).getVisibility() == android.view.View.VISIBLE ? " " + textIn(row, R.id.tv_verified) : "");
		}
		assertEquals("[领队 老王, 副领队 阿杰, 山风 人数：1 未确认, 小雨 人数：2 已确认, 林子 人数：2 未确认]",
				java.util.Arrays.toString(shown));

		// The blank reason only brings the toast and leaves the enrolment in place, so the real
		// cancel can follow.
		assertEquals("取消报名原因不能为空!", cancel(a, "  "));
		assertEquals("取消报名成功!", cancel(a, "临时加班"));
		// Cancelling removes both the push tag and the stored applied-event record.
		assertFalse(PushTagManager.hasActiveTag("eventapi_chatroom_101"));
		assertFalse(MySharedPreferences.getStringPref(context, "hd_already_apply").contains("\"id\":101"));
	}

	@Test
	public void aMemberRowReusedForTheLeaderKeepsTheLeadersAvatar() throws Exception {
		EventApplyListActivity list = Robolectric.buildActivity(EventApplyListActivity.class,
				new Intent().putExtra("tid", 101L)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.apply_list);
		await(() -> rows.getAdapter() != null);
		// Clearing the memory cache makes the avatar loads below go through the loader instead of
		// the cache.
		ImageLoader.getInstance().clearMemoryCache();
		// The member row at index 2 is reused as the convertView for the leader row at index 0.
		// The member's avatar load is still pending on a view that now shows the leader.
		View row = rows.getAdapter().getView(2, null, rows);
		rows.getAdapter().getView(0, row, rows);
		// the same member's avatar in a fresh row tells when the pending load has ended
		ImageView member = (ImageView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.iv_avatar);
		await(() -> member.getDrawable() != null);
		// Gives a finished load time to post its result, then runs the main looper so any late
		// delivery reaches the reused row before the check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The reused row must still show the leader's drawable resource, not the member's loaded
		// avatar.
		assertEquals(R.drawable.leader_avatar, shadowOf(((ImageView) row.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anInsuredCommercialEventTakesAValidIdAndShowsWhatIsToPay() throws Exception {
		login(1003, "小雨");
		EventDetailActivity a = open(106);
		EventApplyActivity form = applyFrom(a, EventApplyActivity.class);
		// The cost line shows the full fee and the part to prepay. The success message below asks
		// for that prepaid ¥200.
		assertEquals("费用：¥680，预付 ¥200", text(form, R.id.apply_cost));
		assertTrue(shown(form, R.id.idcard));
		set(form, R.id.truename, "小雨");
		set(form, R.id.mobile, "13512345678");
		set(form, R.id.idcard, "110105194912310021");
		// The form refuses the first ID number. The second one differs only in its last character
		// and passes.
		assertEquals("身份证号码不正确，请修改", submit(form));
		set(form, R.id.idcard, "11010519491231002X");
		assertEquals("报名成功！请支付报名费用 ¥200", submit(form));
		backToDetail(a, form);
		assertEquals("取消报名成功!", cancel(a, "行程冲突"));
	}

	@Test
	public void theFormChecksTheNumbersAndTheServerRefusesWhatItMust() throws Exception {
		login(1001, "山风");
		LvyeHdDetail detail = new LvyeHdDetail();
		detail.setHdId(104L);
		AAEventApplyActivity form = Robolectric.buildActivity(AAEventApplyActivity.class,
				new Intent().putExtra("event", detail)).setup().get();
		set(form, R.id.truename, "山风");
		// Each row holds the mobile, the emergency number, the number of people and the expected
		// answer. The last row passes every field check and gets the full-event answer for event
		// 104.
		String[][] rules = { { "138123456789", "", "1", "手机号格式不对，请修改" },
				{ "13812345678", "1381234567", "1", "应急联系电话格式不对，请修改" },
				{ "13812345678", "13812345678", "1", "应急联系电话不能和报名人手机号相同！" },
				{ "13812345678", "", "0", "报名人数不正确" },
				{ "13812345678", "", "1", "该活动报名人数已满" } };
		// All three fields are set on every round, so one rule's values never carry into the next.
		for (String[] rule : rules) {
			set(form, R.id.mobile, rule[0]);
			set(form, R.id.ymobile, rule[1]);
			set(form, R.id.nusers, rule[2]);
			assertEquals(rule[3], submit(form));
		}
		// Each entry pairs a user and an event with the expected answer: an ended event, an event
		// already applied to, and a leader's blacklist.
		Object[][] refusals = { { 1001L, 105L, "该活动已结束" }, { 1001L, 101L, "您已报名该活动" }, { 1005L, 103L, "您已被领队加入黑名单，无法报名该活动" } };
		for (Object[] refusal : refusals) {
			login((Long) refusal[0], "");
			detail.setHdId((Long) refusal[1]);
			form = Robolectric.buildActivity(AAEventApplyActivity.class, new Intent().putExtra("event", detail)).setup().get();
			set(form, R.id.truename, "某人");
			set(form, R.id.mobile, "13812345678");
			assertEquals(refusal[2], submit(form));
			// A refused submit must leave the form open.
			assertFalse(form.isFinishing());
		}
	}

	@Test
	public void usualInfoKeepsEveryFieldOnlyWithValidNumbers() throws Exception {
		login(1002, "老王");
		ApplyUsualActivity usual = Robolectric.setupActivity(ApplyUsualActivity.class);
		set(usual, R.id.mobile, "138123456789");
		set(usual, R.id.equipment, "登山杖");
		// saveUsualInfo returns false and shows a toast for a bad mobile or for an emergency
		// number equal to the mobile.
		assertFalse(ApplyUsualActivity.saveUsualInfo(usual));
		assertEquals("手机号格式不对，请修改", ShadowToast.getTextOfLatestToast());
		set(usual, R.id.mobile, "13812345678");
		set(usual, R.id.ymobile, "13812345678");
		assertFalse(ApplyUsualActivity.saveUsualInfo(usual));
		assertEquals("应急联系电话不能和报名人手机号相同！", ShadowToast.getTextOfLatestToast());
		set(usual, R.id.ymobile, "");
		// An empty emergency number is accepted. Every field, equipment included, is then saved
		// under keys prefixed with the uid.
		assertTrue(ApplyUsualActivity.saveUsualInfo(usual));
		assertEquals("13812345678", MySharedPreferences.getUsualString(context, "1002mobile"));
		assertEquals("登山杖", MySharedPreferences.getUsualString(context, "1002equipment"));
	}

	@Test
	public void theFormsLinkShowsTheApplyInstructions() throws Exception {
		login(1001, "山风");
		LvyeHdDetail detail = new LvyeHdDetail();
		detail.setHdId(101L);
		AAEventApplyActivity form = Robolectric.buildActivity(AAEventApplyActivity.class,
				new Intent().putExtra("event", detail)).setup().get();
		form.findViewById(R.id.apply_instruction).performClick();
		ApplyInstruction page = Robolectric.buildActivity(ApplyInstruction.class, next(form, ApplyInstruction.class)).setup().get();
		// The instructions page loads a bundled asset into its WebView. The asset is also read
		// directly to check it contains 报名须知.
		assertEquals("file:///android_asset/join_note.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.vp_webview)).getLastLoadedUrl());
		try (InputStream in = page.getAssets().open("join_note.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("报名须知"));
		}
	}
}
