/*
 * Runs the push path end to end under Robolectric. Each test logs a user in, posts messages to the
 * server over HTTP and checks that the MQTT service delivers them into the running app, either by
 * refreshing an open chat screen or by posting a notification. The embedded broker is started
 * before every test, and startPush must finish before any push is expected. The teardown destroys
 * the service and restores the pull-message switch so that one test's state does not reach the
 * next. The helpers read chat rows and the notification through Robolectric's shadows of the
 * system services.
 */
package cn.zaldanix.hd.push;

import static cn.zaldanix.hd.Session.await;
import static cn.zaldanix.hd.Session.login;
import static cn.zaldanix.hd.Session.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.ChatRoomActivity;
import cn.zaldanix.hd.activity.ChatRoomSetActivity;
import cn.zaldanix.hd.activity.MainActivity;
import cn.zaldanix.hd.activity.MessageDetailActivity;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.new_era.ui.MessageListActivity;
import cn.zaldanix.hd.standin.Broker;
import cn.zaldanix.hd.support.database.manage.PushTagManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Pushes from the stand-in through the embedded broker into the running app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Only the third test uses this constant; the other tests write the same room URL inline.
	 */
	private static final String ROOM = "http://api.outdoor.example/index.php/chatroom/sendmsg";
	private ServiceController<MQTTService> service;
	private final GlobalContext app = GlobalContext.getInstance();

	@Before
	public void startServers() throws Exception {
		// ensureStarted is synchronized and returns early once the broker property is set, so
		// calling it before every test starts the servers only once per JVM.
		Broker.ensureStarted();
	}

	@After
	public void stopPush() {
		if (service != null) {
			service.destroy();
		}
		// The boot test turns this switch off; setting it back to true stops later tests from
		// inheriting that.
		MySharedPreferences.putBooleanPref(app, "start_pull_message", true);
	}

	/** Runs the service from the intent startPushService sends, until it has subscribed. */
	private void startPush() throws Exception {
		PushServcieManager.startPushService(app);
		// startPushService only records a start intent on the shadow application, so the service
		// is built from that intent and driven through create and startCommand here.
		service = Robolectric.buildService(MQTTService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// the keep-alive alarm is set once the connection has subscribed
		final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A message posted before the subscription exists could be published while nobody is
		// listening, so each test waits here before it posts.
		await(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	private static boolean shows(Adapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Room screens list ChatRoomBean rows and conversation screens list MessageViewBean
			// rows, so the text is read from whichever type the row has; a row of any other type
			// would throw a ClassCastException.
			if (text.equals(row instanceof ChatRoomBean ? ((ChatRoomBean) row).getMsg() : ((MessageViewBean) row).getMessage())) {
				return true;
			}
		}
		return false;
	}

	private static Adapter chat(ActivityController<?> screen) {
		// The ListView has header views, so its adapter is a HeaderViewListAdapter; unwrapping it
		// gives the data adapter, whose count leaves the headers out.
		return ((HeaderViewListAdapter) ((ListView) screen.get().findViewById(R.id.lv_chat)).getAdapter()).getWrappedAdapter();
	}

	/** The notification NotificationCenter posted, with the screen its tap opens. */
	private Notification awaitNotification() throws Exception {
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification checked here uses the same id, so a newer one replaces an older one;
		// the third test cancels all notifications before each wait so that a stale one cannot
		// satisfy it.
		await(() -> shadowOf(manager).getNotification(R.integer.pull_message_id) != null);
		return shadowOf(manager).getNotification(R.integer.pull_message_id);
	}

	@Test
	public void aPrivateMessageRefreshesTheOpenConversationElseNotifies() throws Exception {
		login(1004, "阿杰");
		startPush();
		// The nanoTime suffix makes the text unique, so a match in the list cannot come from a
		// message stored earlier.
		String first = "到哪了 " + System.nanoTime();
		// The JSON reply carries the conversation's plid, which the detail screen needs in order
		// to load this conversation.
		long plid = post("http://api.example/index.php/message/sendmsg", "fromuid", "1005", "msgto", "1004", "message", first)
				.getLong("plid");
		// as the message list opens the conversation
		MessageListBean withLinzi = new MessageListBean();
		withLinzi.setPlid(plid);
		withLinzi.setGroupId(1005);
		withLinzi.setToUsername("林子");
		final ActivityController<MessageDetailActivity> detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent(app, MessageDetailActivity.class).putExtra("message", withLinzi)).setup();
		// This message was sent before the screen opened, so it can only have arrived through the
		// screen's own load and not through a push.
		await(() -> shows(chat(detail), first));

		final String pushed = "马上到 " + System.nanoTime();
		post("http://api.example/index.php/message/sendmsg", "fromuid", "1005", "msgto", "1004", "message", pushed);
		// This message can only appear through the push, because it is sent while the screen is
		// already resumed.
		await(() -> shows(chat(detail), pushed));

		// Once the screen is paused, the next push has to produce a notification instead of
		// refreshing the screen.
		detail.pause();
		post("http://api.example/index.php/message/sendmsg", "fromuid", "1005", "msgto", "1004", "message", "到了");
		Notification notification = awaitNotification();
		assertEquals("林子:发来一条消息", notification.tickerText);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageListActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("whichactivity", 0));
	}

	@Test
	public void aRoomMessageRefreshesTheOpenRoomElseNotifiesAndOpensIt() throws Exception {
		login(1003, "小雨");
		// The room's tag has to exist before startPush, and its key tells the service which room
		// topic to include.
		PushTagManager.insertActiveTag("eventapi_chatroom_110"); // as applying does
		startPush();
		String first = "集合点见 " + System.nanoTime();
		post("http://api.outdoor.example/index.php/chatroom/sendmsg", "uid", "1001", "tid", "110", "msg", first, "name", "山风");
		final ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class,
				new Intent(app, ChatRoomActivity.class).putExtra("tid", 110L).putExtra("subject", "周末奥森夜跑")).setup();
		await(() -> shows(chat(room), first));

		final String pushed = "我晚到十分钟 " + System.nanoTime();
		post("http://api.outdoor.example/index.php/chatroom/sendmsg", "uid", "1001", "tid", "110", "msg", pushed, "name", "山风");
		await(() -> shows(chat(room), pushed));

		room.pause();
		post("http://api.outdoor.example/index.php/chatroom/sendmsg", "uid", "1001", "tid", "110", "msg", "到了", "name", "山风");
		Notification notification = awaitNotification();
		assertEquals("山风:发来一条消息", notification.tickerText);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Building the list screen from the tap intent makes it forward to the room, carrying the
		// room's tid and subject.
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, tap).setup().get();
		Intent toRoom = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), toRoom.getComponent().getClassName());
		assertEquals(110L, toRoom.getLongExtra("tid", 0));
		assertEquals("周末奥森夜跑", toRoom.getStringExtra("subject"));
	}

	/**
	 * 山风 joined 周末奥森夜跑 (110, upcoming) and 海坨山露营 (102, under way) on the server: the app's start
	 * (as it sets the reminders) and my events give their rooms tags, which the room's setting switches.
	 */
	@Test
	public void roomsJoinedElsewherePushUntilTheirSettingTurnsThemOff() throws Exception {
		login(1001, "山风");
		startPush();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starting MainActivity only tags room 110; room 102 gets its tag only after the my-events
		// button has been clicked.
		await(() -> PushTagManager.hasActiveTag("eventapi_chatroom_110"));
		main.findViewById(R.id.myevent).performClick();
		await(() -> PushTagManager.hasActiveTag("eventapi_chatroom_102"));
		shadowOf(Looper.getMainLooper()).idle();
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		post(ROOM, "uid", "1002", "tid", "102", "msg", "帐篷都带齐了吗", "name", "老王");
		assertEquals("老王:发来一条消息", awaitNotification().tickerText);

		Intent toSettings = new Intent(app, ChatRoomSetActivity.class).putExtra("tid", 102L).putExtra("subject", "海坨山露营");
		ActivityController<ChatRoomSetActivity> settings = Robolectric.buildActivity(ChatRoomSetActivity.class, toSettings).setup();
		// The first click on this button switches room 102's push off; the second click further
		// down switches it back on.
		settings.get().findViewById(R.id.btn_notification_set).performClick();
		settings.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the notifications means the next awaitNotification can only be satisfied by a
		// new one.
		manager.cancelAll();
		// Records how many broadcasts have been sent so far, so the loop below checks only the
		// broadcasts caused by the two posts that follow.
		int sent = shadowOf(app).getBroadcastIntents().size();
		post(ROOM, "uid", "1002", "tid", "102", "msg", "明早下撤", "name", "老王");
		post(ROOM, "uid", "1003", "tid", "110", "msg", "今晚跑吗", "name", "小雨");
		// the broker keeps the order, so a push from 102 would have come before this one
		assertEquals("小雨:发来一条消息", awaitNotification().tickerText);
		for (Intent push : shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size())) {
			// String.valueOf turns a missing extra into the text "null", so an intent without the
			// extra passes instead of throwing a NullPointerException.
			assertFalse(String.valueOf(push.getStringExtra("push_message")).contains("\"tid\":102"));
		}

		settings = Robolectric.buildActivity(ChatRoomSetActivity.class, toSettings).setup();
		settings.get().findViewById(R.id.btn_notification_set).performClick();
		settings.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		manager.cancelAll();
		post(ROOM, "uid", "1002", "tid", "102", "msg", "七点出发", "name", "老王");
		assertEquals("老王:发来一条消息", awaitNotification().tickerText);
	}

	@Test
	public void bootStartsThePushServiceOnlyWithTheSwitchOn() {
		login(1003, "小雨");
		MySharedPreferences.putBooleanPref(app, "start_pull_message", false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With the switch off, the boot broadcast starts no service at all.
		assertNull(shadowOf(app).getNextStartedService());

		MySharedPreferences.putBooleanPref(app, "start_pull_message", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes the intent it returns, and the first check found none, so
		// this intent comes from the second broadcast.
		assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
