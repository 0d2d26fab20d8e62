/*
 * Exercises the group chat screen and its settings screen under Robolectric, against a local HTTP
 * server (StandInServer). openRoom starts ChatRoomActivity with the same extras the event detail
 * passes. chat unwraps the list's header adapter so tests can read messages by position. The first
 * test seeds 22 messages through sendmsg, then checks their order, paging of older messages, the
 * emotion grid and sending. The second test toggles the room's push tag from settings, then checks
 * the locked state when the global pull switch is off. The @After hook turns that switch back on,
 * because the second test leaves it off.
 */
package cn.zaldanix.hd.activity;

import static cn.zaldanix.hd.Session.await;
import static cn.zaldanix.hd.Session.clickMenu;
import static cn.zaldanix.hd.Session.login;
import static cn.zaldanix.hd.Session.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.support.database.manage.PushTagManager;
import cn.zaldanix.hd.views.ChatRoomAdapter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

	/**
	 * Base URL of the chat room API; the tests append endpoint names such as sendmsg and getmsg
	 * and post form pairs to it.
	 */
	static final String ROOM = "http://api.outdoor.example/index.php/chatroom/";

	@Before
	public void startServer() throws Exception {
		// Runs before each test so the server the activities call is up before any screen is
		// built.
		StandInServer.ensureStarted();
	}

	@After
	public void globalSwitchOn() {
		// Restores the global pull switch that the settings test sets to false; left off, later
		// tests would open settings with the notification button locked.
		MySharedPreferences.putBooleanPref(GlobalContext.getInstance(), "start_pull_message", true);
	}

	/** As EventDetailActivity's group-chat entry starts it. */
	static ChatRoomActivity openRoom(long tid, String subject) {
		// The leader extra 1003 is the same uid both tests log in with, and hdtype is passed
		// empty.
		Intent intent = new Intent(GlobalContext.getInstance(), ChatRoomActivity.class).putExtra("tid", tid)
				.putExtra("subject", subject).putExtra("hdtype", "").putExtra("leader", 1003L);
		// setup() drives the activity through create, start, resume and visible, so loading has
		// begun on return; results still arrive only through await.
		return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
	}

	static ChatRoomAdapter chat(ChatRoomActivity room) {
		// The list carries a header row (tapped below to load older messages), so its adapter is a
		// HeaderViewListAdapter; the wrapped adapter's positions count messages only.
		return (ChatRoomAdapter) ((HeaderViewListAdapter) ((ListView) room.findViewById(R.id.lv_chat)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aRoomShowsItsMessagesInTimeOrderLoadsOlderOnesAndSends() throws Exception {
		login(1003, "小雨");
		// nanoTime makes the text unique per run, so messages left in room 110 by earlier runs
		// never match; the index suffix gives the expected order.
		String said = "夜跑几点 " + System.nanoTime() + " #";
		for (int i = 0; i < 22; i++) {
			post(ROOM + "sendmsg", "uid", "1001", "tid", "110", "msg", said + i, "name", "山风");
			// The 2 ms pause makes each message later in time than the one before it.
			Thread.sleep(2);
		}
		final ChatRoomActivity room = openRoom(110, "周末奥森夜跑");
		assertEquals("周末奥森夜跑", ((TextView) room.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText());
		// Once the room is resumed, GlobalContext must report 110 as the open room.
		assertEquals(110L, (long) GlobalContext.getOpenChatRoomId());
		// a full page of newer messages is followed by the rest
		await(() -> chat(room).getCount() == 22);
		for (int i = 0; i < 22; i++) {
			assertEquals(said + i, chat(room).getChatItem(i).getMsg());
		}

		// opened again, the room shows its last page and loads the older messages on demand
		final ChatRoomActivity again = openRoom(110, "周末奥森夜跑");
		// On a second open only the last page of 20 is shown: of messages #0 to #21 the first
		// shown is #2, since 22 − 20 = 2.
		await(() -> chat(again).getCount() == 20);
		assertEquals(said + 2, chat(again).getChatItem(0).getMsg());
		ListView listView = (ListView) again.findViewById(R.id.lv_chat);
		// Position 0 of the outer adapter is the header row; clicking it fetches the two older
		// messages, making 22 with #0 first.
		listView.getAdapter().getView(0, null, listView).performClick();
		await(() -> chat(again).getCount() == 22);
		assertEquals(said + 0, chat(again).getChatItem(0).getMsg());

		again.findViewById(R.id.btn_emotion).performClick();
		GridView emotions = (GridView) again.findViewById(R.id.gv_emotions);
		assertEquals(View.VISIBLE, emotions.getVisibility());
		// Position 3 of the emotion grid is expected to insert "[赞]" before the typed "一起".
		emotions.performItemClick(null, 3, 3);
		((EditText) again.findViewById(R.id.et_message)).append("一起");
		again.findViewById(R.id.btn_send).performClick();
		final ChatRoomBean sent = chat(again).getChatItem(22);
		assertEquals("[赞]一起", sent.getMsg());
		// A new message starts at status 2; await then waits for status 1, the state it reaches
		// once sent.
		assertEquals(2, sent.getStatus());
		await(() -> sent.getStatus() == 1);
		// Fetches as another member would: isnew=1 with a pk one below the sent message's pk,
		// limit 5, must return the text and the sender's name.
		String othersFetch = post(ROOM + "getmsg", "tid", "110", "pk", String.valueOf(sent.getPk() - 1), "isnew", "1", "limit", "5").toString();
		assertTrue(othersFetch, othersFetch.contains("[赞]一起") && othersFetch.contains("小雨"));
	}

	@Test
	public void roomSettingsSwitchTheRoomsPushTagUnderTheGlobalSwitch() throws Exception {
		login(1003, "小雨");
		String tag = "eventapi_chatroom_110";
		// Seeds the room's tag as active, so settings open with the button on.
		PushTagManager.insertActiveTag(tag); // as applying does
		ChatRoomActivity room = openRoom(110, "周末奥森夜跑");
		clickMenu(room, R.id.menu_chat_room_set);
		// The room menu starts ChatRoomSetActivity; this intent is reused below to open settings a
		// second time.
		Intent toSettings = shadowOf(room).getNextStartedActivity();
		ActivityController<ChatRoomSetActivity> settings = Robolectric.buildActivity(ChatRoomSetActivity.class, toSettings).setup();
		assertEquals("周末奥森夜跑", ((TextView) settings.get().findViewById(R.id.tv_subject)).getText());
		Button button = (Button) settings.get().findViewById(R.id.btn_notification_set);
		assertEquals(R.drawable.btn_on, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertEquals(R.drawable.btn_off, shadowOf(button.getBackground()).getCreatedFromResId());
		// The screen is torn down before the tag is checked; the assertions rely on the tag being
		// removed and the unsubscribe broadcast sent by then.
		settings.pause().stop().destroy();
		assertFalse(PushTagManager.hasActiveTag(tag));
		List<Intent> sent = shadowOf(GlobalContext.getInstance()).getBroadcastIntents();
		// The unsubscribe is read as the second-last broadcast, so this relies on exactly one
		// broadcast following it.
		Intent unsubscribe = sent.get(sent.size() - 2);
		assertFalse(unsubscribe.getBooleanExtra("is_subscribe", true));
		assertEquals(List.of(tag), unsubscribe.getStringArrayListExtra("subscribe_tags"));

		// With global pull off, the room button shows a locked off image, is disabled, and the
		// global-setting tip is visible.
		MySharedPreferences.putBooleanPref(GlobalContext.getInstance(), "start_pull_message", false);
		settings = Robolectric.buildActivity(ChatRoomSetActivity.class, toSettings).setup();
		button = (Button) settings.get().findViewById(R.id.btn_notification_set);
		assertEquals(R.drawable.btn_off_lock, shadowOf(button.getBackground()).getCreatedFromResId());
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.tv_global_set_tip).getVisibility());
	}
}
