/*
 * Tests each request processor against StandInServer through the HttpUtils client, with no screen
 * attached. Each test gets a processor from getInstance and sets its listeners to callbacks that
 * store the answer in an atomic field. It then starts the request and waits with await, which
 * idles the main looper where answers arrive. setUp saves uid 1001, empties the client's cookie
 * store, resets the chat room's loading flag and drops the session. The last two tests read
 * HttpUtils' private thread pool by reflection and take a rise in its completed-task count as the
 * sign that a request thread has ended.
 */
package cn.zaldanix.hd.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import cn.zaldanix.hd.Session;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.utils.TimeTool;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Each processor, as the app builds it, against the stand-in server (stubs/), through HttpUtils. */
@RunWith(RobolectricTestRunner.class)
public class ProcessorsAgainstStandInTest {

	/**
	 * The Robolectric application, set before each test.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		login(1001, "山风");
		cookies().clear();
		// ChatRoomProcessor keeps a public loading flag; it is reset here before each test.
		ChatRoomProcessor.getInstance().loading = false;
		Session.dropSession();
	}

	private void login(long uid, String name) {
		Session.saveUser(uid, name, "");
	}

	private static CookieStore cookies() {
		return (CookieStore) HttpUtils.getClient().getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
	}

	/** Runs the paused main looper (where async-http delivers) until done, for at most 5 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 250 rounds of a looper drain plus 20 ms of sleep; the sleep gives HTTP threads
		// time to finish.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no callback", done.getAsBoolean());
	}

	private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		await(() -> ref.get() != null);
		// getAndSet(null) empties the reference, so the next await on it waits for a new answer
		// instead of returning the old one.
		return ref.getAndSet(null);
	}

	@SuppressWarnings("unchecked")
	private static List<Long> tids(Response response) {
		List<Long> tids = new ArrayList<Long>();
		// parseHashedEventList returns an array in which index 2 holds the events. Index 0 holds
		// the paging cursor, which the first test checks.
		for (Event e : (List<Event>) JsonUtils.parseHashedEventList(response.getData().toString())[2]) {
			tids.add(e.getTid());
		}
		return tids;
	}

	@Test
	public void hotEventsFilterByNatureAndProvinceAndPageByHash() throws Exception {
		final AtomicReference<Response> got = new AtomicReference<Response>();
		HotEventProcessor processor = HotEventProcessor.getInstance();
		processor.setActivity(null);
		processor.setListener(new HotEventProcessor.IHotEventProcessor() {
			public void onEventsLoaded(List<Event> events) {
			}

			public void onFinished() {
			}

			public void onResponse(Response response) {
				got.set(response);
			}
		});
		// Empty cursor, nature "AA", province "北京".
		processor.loadHotEvents("", "AA", "北京");
		Response aaInBeijing = await(got);
		// AA events starting in 北京, newest first; 104 starts in 河北 and 105 has ended
		assertEquals(List.of(103L, 102L, 101L), tids(aaInBeijing));
		// The cursor is the tid of the page's last event, 101. That value would be passed as the
		// first argument to get the next page.
		assertEquals(101L, JsonUtils.parseHashedEventList(aaInBeijing.getData().toString())[0]);

		// Paging after cursor 108 with no filters returns only lower tids.
		processor.loadHotEvents("108", "", "");
		Response afterCursor = await(got);
		// every nature and province after tid 108; 109 is cancelled, 105 has ended
		assertEquals(List.of(107L, 106L, 104L, 103L, 102L, 101L), tids(afterCursor));
		assertEquals(10, afterCursor.getData().getInt("count"));
	}

	@Test
	public void myEventFetchesTheSessionUsersCurrentEvent() throws Exception {
		final AtomicReference<Event> got = new AtomicReference<Event>();
		MyEventProcessor processor = MyEventProcessor.getInstance();
		processor.setActivity(null);
		processor.setEventListener(new MyEventProcessor.IMyEventGetCurrentEvent() {
			public void onLoaded(Event event) {
				got.set(event);
			}

			public void onFinished() {
			}
		});
		// The current event follows the PHPSESSID cookie, not the saved user: "sess-1001" gives
		// tid 102 and "sess-1006" gives 106.
		for (String[] expected : new String[][] {{"sess-1001", "102", "老王"}, {"sess-1006", "106", "青山户外"}}) {
			// A cookie with the same name, domain and path replaces the previous one in the store,
			// so the second round sends only the new session.
			BasicClientCookie session = new BasicClientCookie("PHPSESSID", expected[0]);
			session.setDomain("api.example");
			session.setPath("/");
			cookies().addCookie(session);
			processor.fetchCurrentEvent();
			Event event = await(got);
			assertEquals(Long.parseLong(expected[1]), event.getTid());
			assertEquals(expected[2], event.getLeaderName());
		}
	}

	@Test
	public void messageListListsTheUsersConversations() throws Exception {
		login(1002, "老王");
		final AtomicReference<List<MessageListBean>> got = new AtomicReference<List<MessageListBean>>();
		MessageListProcessor processor = MessageListProcessor.getInstance();
		processor.setContext(context);
		processor.setGetFromServListener(new MessageListProcessor.IMessageListGetFromServ() {
			public void onFetched(List<MessageListBean> result) {
				got.set(result);
			}

			public void onFetchFailed() {
			}

			public void onFetchFinished() {
			}
		});
		// Page 1, up to 50 rows.
		processor.loadList(1, 50);
		List<MessageListBean> list = await(got);
		assertEquals(1, list.size());
		MessageListBean row = list.get(0);
		assertEquals(1002, row.getUid());
		assertEquals(1001, row.getGroupId());
		assertEquals("山风", row.getToUsername());
		assertEquals("收到，谢谢领队", row.getMessage());
		assertEquals(1, row.getIsNew()); // 山风's reply is unread
	}

	@Test
	public void messageDetailSendsAndBothPartiesFetchIt() throws Exception {
		final AtomicReference<JSONObject> sent = new AtomicReference<JSONObject>();
		final AtomicReference<List<MessageViewBean>> got = new AtomicReference<List<MessageViewBean>>();
		MessageDetailProcessor processor = MessageDetailProcessor.getInstance();
		processor.setActivity(null);
		processor.setSendMessageListener(new MessageDetailProcessor.IMessageViewSendMessage() {
			public void onSendSuccess(MessageViewBean bean, JSONObject json) {
				sent.set(json);
			}

			public void onSendFailed(MessageViewBean bean) {
			}

			public void onSendFinished() {
			}
		});
		processor.setGetFromServListener(new MessageDetailProcessor.IMessageViewGetFromServ() {
			public void onMessageViewsFetched(List<MessageViewBean> result) {
				got.set(result);
			}

			public void onMessageViewsFetchFailed() {
			}

			public void onMessageViewsFetchFinished() {
			}
		});
		// nanoTime makes the text unique, so a message from an earlier run can't match.
		String text = "箭扣一起吗 " + System.nanoTime();
		MessageViewBean bean = new MessageViewBean();
		bean.setMsgFromId(1001);
		bean.setMsgToId(1004);
		bean.setMessage(text);
		processor.sendMessage(bean);
		// The send answer carries pmid as a string.
		long pmid = Long.parseLong(await(sent).getString("pmid"));

		// Read from uid 1004's side with a lower bound of pmid - 1, so only the new message falls
		// in range: one row with that pmid.
		processor.fetchFromServer(1004, 1001, 1, 20, pmid - 1);
		List<MessageViewBean> received = await(got);
		assertEquals(1, received.size());
		assertEquals(text, received.get(0).getMessage());
		assertEquals(1001, received.get(0).getMsgFromId());
		assertEquals(1004, received.get(0).getMsgToId());
		assertEquals(pmid, received.get(0).getPmId());

		// The same conversation read from uid 1001's side with bound 0 lists the new message
		// first.
		processor.fetchFromServer(1001, 1004, 1, 20, 0);
		assertEquals(text, await(got).get(0).getMessage());
	}

	@Test
	public void chatRoomSendsAndFetchesByPkIsNewAndLimit() throws Exception {
		final AtomicReference<List<ChatRoomBean>> got = new AtomicReference<List<ChatRoomBean>>();
		final AtomicReference<JSONObject> sent = new AtomicReference<JSONObject>();
		final AtomicBoolean finished = new AtomicBoolean();
		ChatRoomProcessor processor = ChatRoomProcessor.getInstance();
		processor.setServerListener(new ChatRoomProcessor.IChatRoomGetServerMessageProcessor() {
			public void onServerMessagesLoaded(List<ChatRoomBean> messages) {
				got.set(messages);
			}

			public void onChatRoomFetchFailed() {
			}

			public void onChatRoomFetchFinished() {
				finished.set(true);
			}
		});
		processor.setSendListener(new ChatRoomProcessor.IChatRoomSendMessageProcessor() {
			public void onSendSucceeded(ChatRoomBean sentMessage, JSONObject result) {
				sent.set(result);
			}

			public void onSendFailed(ChatRoomBean failedMessage) {
			}
		});
		// From pk 0, up to 30 rows, not only new ones.
		processor.fetchNewMessages(102, "海坨山露营", 0, 30, false);
		List<ChatRoomBean> history = await(got);
		// Also waits for onChatRoomFetchFinished, so the fetch has fully ended before the next
		// call.
		await(finished::get);
		// The last row has the highest pk of the history, so a newly sent message must rank above
		// it.
		long lastPk = history.get(history.size() - 1).getPk();
		assertEquals("海坨山露营", history.get(0).getTitle());

		String text = "营地见 " + System.nanoTime();
		ChatRoomBean message = new ChatRoomBean();
		message.setUid(1001);
		message.setTid(102);
		message.setMsg(text);
		message.setUserName("山风");
		processor.sendMessage(message);
		long pk = await(sent).getLong("pk");
		assertTrue(pk > lastPk);

		finished.set(false);
		// With isNew true from lastPk, only rows after lastPk come back: the one just sent.
		processor.fetchNewMessages(102, "海坨山露营", lastPk, 30, true);
		List<ChatRoomBean> newer = await(got);
		await(finished::get);
		assertEquals(1, newer.size());
		assertEquals(pk, newer.get(0).getPk());
		assertEquals(text, newer.get(0).getMsg());
		assertEquals(1001, newer.get(0).getUid());
		assertEquals("山风", newer.get(0).getUserName());

		// With isNew false from the new pk and limit 2, the two rows before it come back, and the
		// nearer one, lastPk, is at index 1.
		processor.fetchNewMessages(102, "海坨山露营", pk, 2, false);
		List<ChatRoomBean> older = await(got);
		assertEquals(2, older.size());
		assertEquals(lastPk, older.get(1).getPk());
	}

	@Test
	public void teammatePositionSentIsFetchedWithItsTime() throws Exception {
		final AtomicBoolean sent = new AtomicBoolean();
		final AtomicReference<JSONObject> got = new AtomicReference<JSONObject>();
		TeammatePositionProcessor processor = TeammatePositionProcessor.getInstance();
		processor.setContext(context);
		processor.setSendPositionListener(new TeammatePositionProcessor.ITeammateSendPosition() {
			public void onSent() {
				sent.set(true);
			}

			public void onFailed() {
			}

			public void onFinished() {
			}
		});
		processor.setGetPositionListener(new TeammatePositionProcessor.ITeammateGetPosition() {
			public void onLoaded(JSONObject object) {
				got.set(object);
			}

			public void onPositionFetchFinished() {
			}
		});
		Location fix = new Location("gps");
		fix.setLatitude(40.5801);
		fix.setLongitude(115.8799);
		// Taken before sending, so the server's timestamp can be bounded on both sides.
		long before = System.currentTimeMillis();
		processor.sendPosition(1001, 102, fix);
		await(sent::get);

		processor.fetchPosition(102);
		List<User> teammates = JsonUtils.parseLocationList(await(got));
		// The sender comes first in the fetched list.
		User me = teammates.get(0);
		assertEquals(1001, me.getUid());
		assertEquals("山风", me.getUsername());
		assertEquals(40.5801, me.getLatitude(), 1e-5);
		assertEquals(115.8799, me.getLongitude(), 1e-5);
		assertTrue(me.getTimestamp() >= before && me.getTimestamp() <= System.currentTimeMillis());
		assertEquals(3, teammates.size());
	}

	@Test
	public void timeToolStoresTheOffsetToTheServersClock() throws Exception {
		// The server clock runs 3600000 ms (one hour) ahead until the finally clears it.
		System.setProperty(StandInServer.CLOCK_SKEW, "3600000");
		try {
			MySharedPreferences.setTimeOffset(context, 0);
			// The private static pool that runs HttpUtils requests.
			ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(HttpUtils.class, "threadPool");
			// Baseline; a higher count later means the sync request's thread has ended.
			long ended = pool.getCompletedTaskCount();
			TimeTool.syncTimeOffset();
			// The collector runs after the request has ended and before the main looper's turn.
			for (int i = 0; i < 500 && pool.getCompletedTaskCount() == ended; i++) {
				System.gc();
				Thread.sleep(10);
			}
			System.gc();
			await(() -> MySharedPreferences.getTimeOffset(context) != 0);
			long offset = MySharedPreferences.getTimeOffset(context);
			// Local time minus server time: a server one hour ahead gives about -3600000, within 5
			// s.
			assertEquals(-3600000, offset, 5000);
			// The same offset is also kept in GlobalContext.timeOffset.
			assertEquals(offset, GlobalContext.timeOffset);
		} finally {
			System.clearProperty(StandInServer.CLOCK_SKEW);
		}
	}

	/** As leaving the event detail during a request does: the request's answer reaches no one. */
	@Test
	public void cancelAllDropsTheAnswerOfARequestInFlight() throws Exception {
		final AtomicBoolean answered = new AtomicBoolean();
		final ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(HttpUtils.class, "threadPool");
		final long ended = pool.getCompletedTaskCount();
		// Port 0 takes any free port on loopback with a backlog of 1. Nothing answers until the
		// test writes, so the request is surely in flight when cancelAll runs.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			HttpUtils.get("http://127.0.0.1:" + server.getLocalPort() + "/", null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					answered.set(true);
				}
			});
			try (Socket request = server.accept()) {
				HttpUtils.cancelAll();
				// A complete 200 answer still arrives after the cancel, so only the cancel can
				// keep it from the handler.
				request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes("UTF-8"));
				// Waits for the request thread to end, so any delivery it makes is already queued
				// on the main looper.
				await(() -> pool.getCompletedTaskCount() > ended);
			}
		}
		// Drains the main looper, where onSuccess would run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(answered.get());
	}
}
