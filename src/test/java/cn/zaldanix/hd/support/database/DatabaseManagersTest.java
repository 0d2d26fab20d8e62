/*
 * Checks the SQLite-backed managers for events, conversations, private messages, chat rooms and
 * push tags against the real schema under Robolectric. Each test starts from a deleted database
 * file, writes beans built by the small factory methods at the end, and reads them back through
 * the managers' queries. The tests fix the sort order, 1-based paging, the keys that make a save
 * replace an existing row, and the fields an update keeps or changes. The id helpers turn result
 * lists into lists of ids so that order can be compared in a single assertion.
 */
package cn.zaldanix.hd.support.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.sqlite.SQLiteDatabase;

import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.model.Event.MY_EVENT_STATUT;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.support.database.manage.ChatroomManager;
import cn.zaldanix.hd.support.database.manage.EventManager;
import cn.zaldanix.hd.support.database.manage.MessageListManage;
import cn.zaldanix.hd.support.database.manage.MessageViewManage;
import cn.zaldanix.hd.support.database.manage.PushTagManager;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagersTest {

	@Before
	public void freshDatabase() {
		// The static helper keeps the first test's Application, so BaseManager.resetDatabase(),
		// which deletes under the current one, misses its file. Delete the helper's own file;
		// the next use rebuilds the schema through onCreate.
		DatabaseHelper helper = DatabaseHelper.getInstance();
		// getWritableDatabase opens or creates the file, which makes its path known; closing the
		// helper first means the file is not held open while it is deleted.
		File file = new File(helper.getWritableDatabase().getPath());
		helper.close();
		// deleteDatabase returns false when no file was removed, so this assertion fails if the
		// helper's path is wrong.
		assertTrue(SQLiteDatabase.deleteDatabase(file));
	}

	@Test
	public void eventsKeepCachedAndOwnRowsApart() {
		EventManager.saveMyEvents(Arrays.asList(event(1, 0, "AA"), event(2, 0, "commercial"), event(1, 1, "AA")),
				MY_EVENT_STATUT.normal);
		// An empty nature matches the two cached rows (tids 1 and 2) and leaves out the own row,
		// and "AA" gives only the cached row with isMine 0.
		assertEquals(2, EventManager.getEventsByNature("").size());
		List<Event> aa = EventManager.getEventsByNature("AA");
		assertEquals(1, aa.size());
		assertEquals(0, aa.get(0).getIsMine());

		// Same (tid, isMine) replaces the row, which takes the new status and title.
		Event renamed = event(1, 1, "AA");
		renamed.setTitle("renamed");
		EventManager.saveMyEvents(Arrays.asList(renamed), MY_EVENT_STATUT.upcoming);
		assertTrue(EventManager.getMyEvents(MY_EVENT_STATUT.normal).isEmpty());
		List<Event> mine = EventManager.getMyEvents(MY_EVENT_STATUT.upcoming);
		assertEquals(1, mine.size());
		assertEquals("renamed", mine.get(0).getTitle());
		// The cached row for tid 1 still has the title "t1" that the factory set, so replacing the
		// own row leaves the cached row alone.
		assertEquals("t1", EventManager.getEventsByNature("AA").get(0).getTitle());

		assertTrue(EventManager.deleteCachedEvents());
		assertTrue(EventManager.getEventsByNature("").isEmpty());
		assertEquals(1, EventManager.getMyEvents(MY_EVENT_STATUT.upcoming).size());
		// The second delete finds no cached rows, so it returns false, while the own row is kept.
		assertFalse(EventManager.deleteCachedEvents());
	}

	@Test
	public void collectFlipsTheBeanValueOnEveryRowOfTheTid() {
		EventManager.saveMyEvents(Arrays.asList(event(1, 0, "AA"), event(1, 1, "AA"), event(2, 0, "AA")),
				MY_EVENT_STATUT.normal);
		Event bean = event(1, 0, "AA");
		assertFalse(EventManager.isCollected(1));
		// toggleCollect writes the flip of the bean's currentMembers (0 becomes 1) to every row
		// with tid 1, both the cached row and the own row.
		EventManager.toggleCollect(bean);
		assertTrue(EventManager.isCollected(1));
		assertFalse(EventManager.isCollected(2));
		assertEquals(1, EventManager.getMyEvents(MY_EVENT_STATUT.normal).get(0).getCurrentMembers());
		List<Event> collected = EventManager.getCollectedEvents();
		assertEquals(1, collected.size());
		// Both rows of tid 1 are flagged, yet getCollectedEvents returns only the cached copy with
		// isMine 0.
		assertEquals(0, collected.get(0).getIsMine());

		// The bean is left at 0, so a second toggle collects again instead of undoing.
		assertEquals(0, bean.getCurrentMembers());
		EventManager.toggleCollect(bean);
		assertTrue(EventManager.isCollected(1));
		bean.setCurrentMembers(1);
		// With the bean set to 1, the toggle writes 0 to the rows, which removes the collect flag.
		EventManager.toggleCollect(bean);
		assertFalse(EventManager.isCollected(1));
		assertTrue(EventManager.getCollectedEvents().isEmpty());
	}

	@Test
	public void messageListPagesByLastUpdateAndReplacesByPlid() {
		// A null list and an empty list both save nothing and return false.
		assertFalse(MessageListManage.saveMessageList(null));
		assertFalse(MessageListManage.saveMessageList(new ArrayList<MessageListBean>()));
		assertTrue(MessageListManage.saveMessageList(Arrays.asList(conversation(1, 100), conversation(2, 300),
				conversation(3, 200))));
		// Pages are 1-based and sorted by lastUpdate, newest first: 300 (plid 2), 200 (plid 3),
		// then 100 (plid 1) on page 2 of size 2.
		assertEquals(Arrays.asList(2L, 3L), plids(MessageListManage.getMessageListPage(1, 2)));
		assertEquals(Arrays.asList(1L), plids(MessageListManage.getMessageListPage(2, 2)));

		MessageListBean again = conversation(1, 400);
		again.setSubject("again");
		// Saving plid 1 again replaces its row, and the new lastUpdate of 400 moves it to the top.
		assertTrue(MessageListManage.saveMessageList(Arrays.asList(again)));
		List<MessageListBean> page = MessageListManage.getMessageListPage(1, 10);
		assertEquals(Arrays.asList(1L, 2L, 3L), plids(page));
		assertEquals("again", page.get(0).getSubject());

		MessageListManage.markAsRead(2);
		MessageViewBean latest = new MessageViewBean();
		latest.setPlid(3);
		latest.setMessage("hi");
		latest.setCreateTime(999);
		// updateMessage copies the message and createTime into the message and dateline fields but
		// leaves lastUpdate (200), subject and isNew as they were, so the order does not change.
		MessageListManage.updateMessage(latest);
		page = MessageListManage.getMessageListPage(1, 10);
		assertEquals(Arrays.asList(1L, 2L, 3L), plids(page));
		assertEquals(Arrays.asList(1, 0, 1),
				Arrays.asList(page.get(0).getIsNew(), page.get(1).getIsNew(), page.get(2).getIsNew()));
		assertEquals("hi", page.get(2).getMessage());
		assertEquals(999, page.get(2).getDateline());
		assertEquals(200, page.get(2).getLastUpdate());
		assertEquals("s3", page.get(2).getSubject());
		assertEquals("m2", page.get(1).getMessage());
		assertEquals(10, page.get(1).getDateline());
	}

	@Test
	public void messageViewsKeyOnPmidAndPageByPlid() {
		assertTrue(MessageViewManage.saveMessageViews(Arrays.asList(view(5, 11, 100, 7, 8), view(5, 12, 200, 8, 7),
				view(0, 13, 300, 7, 8))));
		List<MessageViewBean> page = MessageViewManage.queryMessageViewPage(5, 1, 10);
		// Only the two rows with plid 5 are returned, pmid 12 (dateline 200) before pmid 11
		// (dateline 100).
		assertEquals(Arrays.asList(12L, 11L), pmids(page));
		assertEquals(Arrays.asList(11L), pmids(MessageViewManage.queryMessageViewPage(5, 2, 1)));
		// A plid of 0 returns no rows, even though pmid 13 is stored with that plid.
		assertTrue(MessageViewManage.queryMessageViewPage(0, 1, 10).isEmpty());

		long id = page.get(1).getId();
		MessageViewBean edited = view(5, 11, 100, 7, 8);
		edited.setMessage("edited");
		assertTrue(MessageViewManage.saveMessageViews(Arrays.asList(edited)));
		page = MessageViewManage.queryMessageViewPage(5, 1, 10);
		assertEquals(2, page.size());
		// Saving the same pmid again overwrites the message but keeps the row id.
		assertEquals(id, page.get(1).getId());
		assertEquals("edited", page.get(1).getMessage());

		assertEquals(12, MessageViewManage.queryMaxPmidByPlid(5));
		assertEquals(0, MessageViewManage.queryMaxPmidByPlid(6));
		// Direction matters: the pair (7, 8) includes pmid 13 from plid 0, while (8, 7) matches
		// only pmid 12; a pair with no rows gives 0.
		assertEquals(13, MessageViewManage.queryMaxPmidByFromTo(7, 8));
		assertEquals(12, MessageViewManage.queryMaxPmidByFromTo(8, 7));
		assertEquals(0, MessageViewManage.queryMaxPmidByFromTo(7, 9));

		// A new bean gets its row id back; saving it again with that id overwrites the row.
		MessageViewBean sent = view(5, 14, 400, 7, 8);
		assertTrue(MessageViewManage.replaceMessageView(sent));
		long sentId = sent.getId();
		assertTrue(sentId > 0);
		sent.setMessage("resent");
		assertTrue(MessageViewManage.replaceMessageView(sent));
		assertEquals(sentId, sent.getId());
		page = MessageViewManage.queryMessageViewPage(5, 1, 10);
		assertEquals(3, page.size());
		assertEquals(sentId, page.get(0).getId());
		assertEquals("resent", page.get(0).getMessage());
	}

	@Test
	public void chatRoomPagesNewestFirstAndSkipsKnownPks() {
		// The status 2 bean is still stored as read (1), and pk 2 is known in any room.
		ChatroomManager.insertNewChatRooms(Arrays.asList(room(1, 9, 20, 1000, "a"), room(2, 9, 30, 2000, "b"),
				room(3, 9, 20, 3000, "c")));
		ChatRoomBean hidden = room(2, 8, 20, 9000, "dup");
		hidden.setStatus(2);
		ChatroomManager.insertNewChatRooms(Arrays.asList(hidden));
		List<ChatRoomBean> page = ChatroomManager.getChatRoomPage(9, 1, 10);
		// Rows come newest first by timestamp: 3000, 2000, 1000.
		assertEquals(Arrays.asList(3L, 2L, 1L), pks(page));
		assertEquals(1, page.get(1).getStatus());
		assertTrue(ChatroomManager.getChatRoomPage(8, 1, 10).isEmpty());
		assertEquals(Arrays.asList(1L), pks(ChatroomManager.getChatRoomPage(9, 2, 2)));

		// insertChatRoom keeps the bean's status, and status 2 stays out of the page.
		hidden = room(4, 9, 30, 4000, "d");
		hidden.setStatus(2);
		// insertChatRoom returns the new row id.
		assertTrue(ChatroomManager.insertChatRoom(hidden) > 0);
		assertEquals(Arrays.asList(3L, 2L, 1L), pks(ChatroomManager.getChatRoomPage(9, 1, 10)));

		// The results equal the largest pk in room 9 among rows from users other than the uid
		// given: leaving out uid 30 leaves pks 1 and 3, and leaving out uid 20 leaves pks 2 and 4.
		assertEquals(3, ChatroomManager.getMaxPk(9, 30));
		assertEquals(4, ChatroomManager.getMaxPk(9, 20));
		assertEquals(0, ChatroomManager.getMaxPk(7, 20));
	}

	@Test
	public void latestChatMessagesGiveOneReadRowPerRoom() {
		ChatRoomBean older = room(1, 9, 20, 1500000000123L, "old");
		older.setTitle("Old name");
		ChatroomManager.insertNewChatRooms(Arrays.asList(older, room(2, 9, 30, 1500000005999L, "new"),
				room(3, 8, 20, 1500000000123L, "other"), room(4, 0, 20, 1600000000000L, "no room")));
		// Room 8's last message shares its time with an older one of room 9.
		List<MessageListBean> latest = ChatroomManager.getLatestMessageList();
		// The row with tid 0 does not produce an entry, so only rooms 9 and 8 are listed.
		assertEquals(2, latest.size());
		Map<Long, MessageListBean> byRoom = new HashMap<Long, MessageListBean>();
		for (MessageListBean bean : latest) {
			byRoom.put(bean.getGroupId(), bean);
		}
		MessageListBean room9 = byRoom.get(9L);
		assertEquals("new", room9.getMessage());
		// The millisecond timestamp 1500000005999 becomes the dateline 1500000005 in seconds, with
		// the remainder dropped.
		assertEquals(1500000005, room9.getDateline());
		assertEquals("user30", room9.getToUsername());
		// toUsername holds the sender's user name, and msgFrom holds the room title that the
		// factory sets.
		assertEquals("Room 9", room9.getMsgFrom());
		assertTrue(room9.isRead());
		// Room 8 still gets its own latest row even though its time equals that of room 9's older
		// row.
		assertEquals("other", byRoom.get(8L).getMessage());
	}

	@Test
	public void pushTagsChangeStateOnlyOnExistingRows() {
		PushTagManager.insertActiveTag("room_1");
		PushTagManager.insertActiveTag("room_2");
		PushTagManager.enableTag("room_3");
		PushTagManager.disableTag("room_4");
		// enableTag and disableTag on a tag that is not stored create no row.
		assertFalse(PushTagManager.hasTag("room_3"));
		assertFalse(PushTagManager.hasTag("room_4"));

		PushTagManager.disableTag("room_2");
		assertEquals(Arrays.asList("room_1"), PushTagManager.getActiveTags());
		// A disabled tag keeps its row but drops out of the active list.
		assertTrue(PushTagManager.hasTag("room_2"));
		assertFalse(PushTagManager.hasActiveTag("room_2"));
		assertTrue(PushTagManager.hasActiveTag("room_1"));

		PushTagManager.enableTag("room_2");
		assertEquals(Arrays.asList("room_1", "room_2"), PushTagManager.getActiveTags());
		assertTrue(PushTagManager.hasActiveTag("room_2"));
	}

	private static Event event(long tid, int isMine, String nature) {
		Event event = new Event();
		event.setTid(tid);
		event.setIsMine(isMine);
		event.setNature(nature);
		// The title "t" plus the tid is the value that eventsKeepCachedAndOwnRowsApart expects to
		// find unchanged on the cached row.
		event.setTitle("t" + tid);
		return event;
	}

	private static MessageListBean conversation(long plid, long lastUpdate) {
		MessageListBean bean = new MessageListBean();
		bean.setPlid(plid);
		bean.setUid(1);
		bean.setIsNew(1);
		bean.setLastUpdate(lastUpdate);
		bean.setDateline(10);
		bean.setSubject("s" + plid);
		bean.setMessage("m" + plid);
		return bean;
	}

	// In MessageViewBean, createTime is dateline.
	private static MessageViewBean view(long plid, long pmid, long dateline, long from, long to) {
		MessageViewBean bean = new MessageViewBean();
		bean.setPlid(plid);
		bean.setPmId(pmid);
		bean.setCreateTime(dateline);
		bean.setMsgFromId(from);
		bean.setMsgToId(to);
		bean.setMessage("pm" + pmid);
		return bean;
	}

	private static ChatRoomBean room(long pk, long tid, long uid, long timestamp, String msg) {
		ChatRoomBean bean = new ChatRoomBean();
		bean.setPk(pk);
		bean.setTid(tid);
		bean.setUid(uid);
		bean.setTimestamp(timestamp);
		bean.setMsg(msg);
		bean.setUserName("user" + uid);
		// The title "Room " plus the tid is what getLatestMessageList returns as msgFrom.
		bean.setTitle("Room " + tid);
		return bean;
	}

	private static List<Long> plids(List<MessageListBean> beans) {
		List<Long> ids = new ArrayList<Long>();
		for (MessageListBean bean : beans) {
			ids.add(bean.getPlid());
		}
		return ids;
	}

	private static List<Long> pmids(List<MessageViewBean> beans) {
		List<Long> ids = new ArrayList<Long>();
		for (MessageViewBean bean : beans) {
			ids.add(bean.getPmId());
		}
		return ids;
	}

	private static List<Long> pks(List<ChatRoomBean> beans) {
		List<Long> ids = new ArrayList<Long>();
		for (ChatRoomBean bean : beans) {
			ids.add(bean.getPk());
		}
		return ids;
	}
}
