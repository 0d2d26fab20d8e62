/*
 * Runs the message list and chat screens under Robolectric against the server StandInServer
 * starts, logging in with Session.login and posting straight to the server with Session.post.
 * Conversations are read back through the MessageListFragment adapter and chat rows through the
 * ChatAdapter wrapped by the chat list. Each test waits with Session.await because loads and sends
 * finish asynchronously. Posted texts carry System.nanoTime, so a match cannot come from data left
 * by an earlier run. Local tables are seeded through ChatroomManager and MessageListManage to
 * check how rooms and old conversations merge with server rows and page.
 */
package cn.zaldanix.hd.activity;

import static cn.zaldanix.hd.Session.await;
import static cn.zaldanix.hd.Session.clickMenu;
import static cn.zaldanix.hd.Session.login;
import static cn.zaldanix.hd.Session.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.new_era.ui.MessageListActivity;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.support.database.DatabaseHelper;
import cn.zaldanix.hd.support.database.manage.ChatroomManager;
import cn.zaldanix.hd.support.database.manage.MessageListManage;
import cn.zaldanix.hd.views.ChatAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.ensureStarted();
	}

	/**
	 * Base address for the server calls the tests make directly.
	 */
	static final String API = "http://api.example/index.php/";

	static ActivityController<MessageListActivity> openList() {
		// Returns the controller rather than the activity, so a test can pause and resume the
		// list.
		return Robolectric.buildActivity(MessageListActivity.class,
				new Intent(GlobalContext.getInstance(), MessageListActivity.class).putExtra("whichactivity", 1)).setup();
	}

	static MessageListFragment fragment(Activity list) {
		return (MessageListFragment) ((MessageListActivity) list).getSupportFragmentManager().findFragmentById(R.id.containerInMsgList);
	}

	static MessageDetailActivity open(Intent intent) {
		return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
	}

	static ChatAdapter chat(Activity detail) {
		// The chat list carries header views, so the ChatAdapter is unwrapped from its
		// HeaderViewListAdapter.
		return (ChatAdapter) ((HeaderViewListAdapter) ((ListView) detail.findViewById(R.id.lv_chat)).getAdapter()).getWrappedAdapter();
	}

	static MessageViewBean row(ChatAdapter chat, int i) {
		return (MessageViewBean) chat.getItem(i);
	}

	static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.et_message)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
	}

	/** The position of the private row with that party, or of the room row with that title; -1 if none. */
	static int indexOf(MessageListFragment f, boolean room, String name) {
		for (int i = 0; i < f.adapter.getCount(); i++) {
			MessageListBean row = f.adapter.getMessage(i);
			// isRead is what separates room rows from private rows here: a room row is matched on
			// getMsgFrom against the room title, and a private row on getToUsername against the
			// other party. The first match wins.
			if (row.isRead() == room && name.equals(room ? row.getMsgFrom() : row.getToUsername())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listShowsConversationsAndRoomsAndOpensOneReadOldestFirst() throws Exception {
		login(1001, "山风");
		String text = "到了叫我 " + System.nanoTime();
		// Sends from user 1003 to the logged-in user 1001, with a unique text so the row can be
		// told apart.
		post(API + "message/sendmsg", "fromuid", "1003", "msgto", "1001", "message", text);

		MessageListActivity list = openList().get();
		final MessageListFragment f = fragment(list);
		await(() -> indexOf(f, false, "老王") >= 0);
		// Once the server rows are in, row 0 is the conversation just posted to, with that text
		// and isNew 1 for unread.
		MessageListBean fromXiaoyu = f.adapter.getMessage(0);
		assertEquals("小雨", fromXiaoyu.getToUsername());
		assertEquals(text, fromXiaoyu.getMessage());
		assertEquals(1, fromXiaoyu.getIsNew());

		// a room the user has chatted in joins the list on refresh
		ChatRoomBean said = new ChatRoomBean();
		said.setPk(900001);
		said.setTid(102);
		said.setUid(1005);
		said.setTitle("海坨山露营");
		said.setUserName("林子");
		said.setMsg("集合啦");
		said.setTimestamp(System.currentTimeMillis() - 3600000);
		// The room exists only in the local table; the refresh below is what adds it to the list.
		ChatroomManager.insertNewChatRooms(Arrays.asList(said));
		clickMenu(list, R.id.menu_refresh);
		await(() -> indexOf(f, true, "海坨山露营") >= 0 && indexOf(f, false, "老王") >= 0);
		// A room row previews its last message as the sender name and the text joined by a colon.
		assertEquals("林子:集合啦", ((TextView) f.adapter.getView(indexOf(f, true, "海坨山露营"), null, null)
				.findViewById(R.id.tv_message)).getText().toString());
		ListView listView = (ListView) list.findViewById(R.id.listview);
		listView.performItemClick(null, indexOf(f, true, "海坨山露营"), 0);
		Intent toRoom = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), toRoom.getComponent().getClassName());
		// Tapping a room opens ChatRoomActivity with the room's tid and its title as the subject.
		assertEquals(102L, toRoom.getLongExtra("tid", 0));
		assertEquals("海坨山露营", toRoom.getStringExtra("subject"));

		listView.performItemClick(null, 0, 0);
		final MessageDetailActivity detail = open(shadowOf(list).getNextStartedActivity());
		// Opening the conversation loads both messages oldest first and marks the stored row read,
		// so its isNew becomes 0.
		await(() -> chat(detail).getCount() == 2);
		assertEquals("小雨", ((TextView) detail.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText());
		assertEquals("一起拼车去香山吗？", row(chat(detail), 0).getMessage());
		assertEquals(text, row(chat(detail), 1).getMessage());
		assertEquals(0, MessageListManage.getMessageListPage(1, 50).get(0).getIsNew());
	}

	@Test
	public void theLeaderContactStartsAConversationTheLeaderReceives() throws Exception {
		login(1005, "林子");
		// as EventDetailActivity.openLeaderMessage builds it when there is no conversation yet
		MessageListBean leader = new MessageListBean();
		leader.setGroupId(1006);
		leader.setIsNew(1);
		leader.setToUsername("青山户外");
		leader.setMsgToId(1006);
		final MessageDetailActivity detail = open(new Intent(GlobalContext.getInstance(), MessageDetailActivity.class).putExtra("message", leader));
		String text = "领队好，想报名 " + System.nanoTime();
		type(detail, text);
		assertEquals(1, chat(detail).getCount());
		// Status 2 shows the row was appended before the server answered; it turns 1 once sent,
		// and the row then carries the server's pm id.
		assertEquals(2, row(chat(detail), 0).getSendStatus());
		await(() -> row(chat(detail), 0).getSendStatus() == 1);
		assertTrue(row(chat(detail), 0).getPmId() > 0);

		// The recipient's own server list must show the text and the sender name, so the message
		// reached user 1006.
		String leadersList = post(API + "message/list", "uid", "1006").toString();
		assertTrue(leadersList, leadersList.contains(text) && leadersList.contains("林子"));
	}

	@Test
	public void aFailedSendOffersResendAndDelete() throws Exception {
		login(1005, "林子");
		MessageListBean nobody = new MessageListBean();
		// Group id 999999 matches no user, so the send fails and the row ends at status 0.
		nobody.setGroupId(999999);
		nobody.setToUsername("过客");
		final MessageDetailActivity detail = open(new Intent(GlobalContext.getInstance(), MessageDetailActivity.class).putExtra("message", nobody));
		type(detail, "在吗");
		await(() -> row(chat(detail), 0).getSendStatus() == 0);

		View failed = chat(detail).getView(0, null, null);
		// A failed row shows the status icon; tapping it opens a dialog where item 0 resends and
		// item 1 deletes.
		assertEquals(View.VISIBLE, failed.findViewById(R.id.send_status_pic_to).getVisibility());
		failed.findViewById(R.id.send_status_pic_to).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Resending first sets status 2, and the send then fails back to 0.
		assertEquals(2, row(chat(detail), 0).getSendStatus());
		await(() -> row(chat(detail), 0).getSendStatus() == 0);

		failed.findViewById(R.id.send_status_pic_to).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, chat(detail).getCount());
		// Deleting removes the row both from the adapter and from messageview_table.
		assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "messageview_table"));
	}

	@Test
	public void deletingARowDropsEveryRowWithItsId() throws Exception {
		login(1005, "林子");
		MessageListBean nobody = new MessageListBean();
		nobody.setGroupId(999999);
		MessageDetailActivity detail = open(new Intent(GlobalContext.getInstance(), MessageDetailActivity.class).putExtra("message", nobody));
		for (int i = 0; i < 2; i++) {
			MessageViewBean failed = new MessageViewBean();
			// Both rows share id 42, so a single delete must drop both.
			failed.setId(42);
			failed.setMsgFromId(1005);
			failed.setMessage("在吗");
			chat(detail).appendMessage(failed);
		}
		chat(detail).getView(0, null, null).findViewById(R.id.send_status_pic_to).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A count of 0 after deleting row 0 shows that every row with that id went.
		assertEquals(0, chat(detail).getCount());
	}

	@Test
	public void moreAndRefreshPageTheListAndComingBackShowsPageOne() throws Exception {
		login(1004, "阿杰");
		List<MessageListBean> old = new ArrayList<MessageListBean>();
		for (int i = 1; i <= 51; i++) {
			MessageListBean bean = new MessageListBean();
			// Plids run 70001 to 70051, and lastUpdate and dateline both equal i, so conversation
			// 51 is newest and 1 oldest.
			bean.setPlid(70000 + i);
			bean.setUid(1004);
			bean.setGroupId(1003);
			bean.setToUsername("旧会话" + i);
			bean.setMessage("旧消息");
			bean.setLastUpdate(i);
			bean.setDateline(i);
			old.add(bean);
		}
		MessageListManage.saveMessageList(old);

		ActivityController<MessageListActivity> controller = openList();
		final MessageListFragment f = fragment(controller.get());
		final ListView listView = (ListView) controller.get().findViewById(R.id.listview);
		// The list shows one page of 50, newest first, with a "more" footer because 51 exist.
		await(() -> f.adapter.getCount() == 50 && listView.getFooterViewsCount() == 1);
		assertEquals("旧会话51", f.adapter.getMessage(0).getToUsername());

		// Position 50 is the footer, right after the 50 rows; clicking it loads the 51st and
		// oldest row, and the footer goes because nothing is left.
		listView.getAdapter().getView(50, null, listView).performClick();
		await(() -> f.adapter.getCount() == 51);
		assertEquals("旧会话1", f.adapter.getMessage(50).getToUsername());
		assertEquals(0, listView.getFooterViewsCount());

		// Pausing and resuming reloads page one: 50 rows, newest first again.
		controller.pause().resume();
		await(() -> f.adapter.getCount() == 50 && "旧会话51".equals(f.adapter.getMessage(0).getToUsername()));

		clickMenu(controller.get(), R.id.menu_refresh);
		// Refresh merges in the server's conversations, while the list stays at one page of 50 and
		// conversation 50 is still among them.
		await(() -> indexOf(f, false, "小雨") >= 0);
		assertEquals(50, f.adapter.getCount());
		assertTrue(indexOf(f, false, "旧会话50") >= 0);
	}
}
