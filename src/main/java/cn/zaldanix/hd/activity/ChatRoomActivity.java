package cn.zaldanix.hd.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.notification.INotificationCenter;
import cn.zaldanix.hd.processor.ChatRoomProcessor;
import cn.zaldanix.hd.support.database.manage.ChatroomManager;
import cn.zaldanix.hd.views.ChatRoomAdapter;
import cn.zaldanix.hd.views.EmotionsGridAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动聊天室: the group chat of one event (extras tid and subject; from the event detail also
 * hdtype and leader). Rows are shown from the local DB; newer ones are fetched after the highest pk
 * of others' messages, older ones on demand, saved and re-read.
 */
public class ChatRoomActivity extends BaseSherlockFragmentActivity implements INotificationCenter,
		ChatRoomProcessor.IChatRoomGetLocalMessageProcessor, ChatRoomProcessor.IChatRoomGetServerMessageProcessor,
		ChatRoomProcessor.IChatRoomSaveToLocalProcessor, ChatRoomProcessor.IChatRoomSendMessageProcessor,
		ChatRoomAdapter.IChatroomItemClick {

	private ChatRoomProcessor processor;
	private ChatRoomAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;
	private EditText inputView;
	private User user;
	private long tid;
	private String subject;
	int page = 1;
	int pageSize = 20;
	boolean catchingUp; // the next local page is followed by a fetch of newer messages
	boolean fetchingNewer;
	int fetched;
	// The processor skips a fetch while its last one is open, so a catch-up asked for then waits.
	boolean fetchOpen, catchUpWaiting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room);
		tid = getIntent().getLongExtra("tid", 0);
		subject = getIntent().getStringExtra("subject");
		user = GlobalContext.getCurrentUser();
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title)).setText(subject);
		processor = ChatRoomProcessor.getInstance();

		final String[] keys = getResources().getStringArray(R.array.emoticon_keys);
		TypedArray icons = getResources().obtainTypedArray(R.array.emoticon_drawables);
		adapter = new ChatRoomAdapter(this, new ArrayList<ChatRoomBean>());
		adapter.setEmoticonKeys(keys);
		adapter.setEmoticonMap(MessageDetailActivity.emoticonMap(keys));
		adapter.setEmoticonArray(icons);
		adapter.setImageGetter(MessageDetailActivity.emoticonGetter(this));
		adapter.setItemClickListener(this);

		listView = (ListView) findViewById(R.id.lv_chat);
		View moreView = getLayoutInflater().inflate(R.layout.listview_more, null);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBarMore);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Older history before the first message shown, then one more local page.
				page++;
				progressBar.setVisibility(View.VISIBLE);
				fetch(false, ChatRoomProcessor.getFirstMessageTime(adapter));
			}
		});
		listView.addHeaderView(moreView);
		listView.setAdapter(adapter);

		inputView = (EditText) findViewById(R.id.et_message);
		final GridView emotionsView = (GridView) findViewById(R.id.gv_emotions);
		EmotionsGridAdapter emotions = new EmotionsGridAdapter(this);
		emotions.setEmotionIcons(icons);
		emotionsView.setAdapter(emotions);
		emotionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				inputView.getText().insert(inputView.getSelectionStart(), keys[position]);
			}
		});
		findViewById(R.id.btn_emotion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emotionsView.setVisibility(emotionsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputView.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					inputView.setText("");
					ChatRoomBean bean = newMessage(text);
					adapter.appendItem(bean);
					send(bean);
				}
			}
		});
	}

	/**
	 * The processor is a singleton whose server and save listeners NotificationCenter also sets, so
	 * they are set again before each call.
	 */
	final void registerCallbacks() {
		processor.setContext(this);
		processor.setLocalListener(this);
		processor.setServerListener(this);
		processor.setSaveListener(this);
		processor.setSendListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalContext.getInstance().addNotificationCenter(this);
		// NotificationCenter refreshes this screen only for the room published here.
		GlobalContext.setOpenChatRoomId(tid);
		registerCallbacks();
		catchingUp = true;
		processor.loadLocalMessages(tid, 1, page * pageSize);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalContext.getInstance().removeNotificationCenter(this);
		GlobalContext.setOpenChatRoomId(0L);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.chat_room_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_chat_room_set) {
			startActivity(new Intent(this, ChatRoomSetActivity.class).putExtra("tid", tid).putExtra("subject", subject));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	final void fetch(boolean newer, long pk) {
		registerCallbacks();
		fetchingNewer = newer;
		fetchOpen = true;
		processor.fetchNewMessages(tid, subject, pk, pageSize, newer);
	}

	/** An outgoing message as ChatRoomProcessor sends it, stored as sending (status 2). */
	private ChatRoomBean newMessage(String text) {
		ChatRoomBean bean = new ChatRoomBean();
		bean.setUid(user.getUid());
		bean.setTid(tid);
		bean.setTitle(subject);
		bean.setUserName(user.getUsername());
		bean.setMsg(text);
		bean.setTimestamp(System.currentTimeMillis());
		bean.setStatus(2);
		bean.setId(ChatRoomProcessor.saveChatRoomBean(bean));
		return bean;
	}

	final void send(ChatRoomBean bean) {
		bean.setStatus(2);
		ChatRoomProcessor.updateChatRoomBean(bean);
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
		registerCallbacks();
		processor.sendMessage(bean);
	}

	@Override
	public final void onSendSucceeded(ChatRoomBean sentMessage, JSONObject result) {
		// The server's pk keeps the next fetch from storing this message a second time.
		sentMessage.setPk(result.optLong("pk"));
		sentMessage.setStatus(1);
		ChatRoomProcessor.updateChatRoomBean(sentMessage);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onSendFailed(ChatRoomBean failedMessage) {
		failedMessage.setStatus(0);
		ChatRoomProcessor.updateChatRoomBean(failedMessage);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onResend(ChatRoomBean chatItem) {
		send(chatItem);
	}

	@Override
	public final void onDelete(ChatRoomBean chatItem) {
		ChatroomManager.deleteChatRoom(chatItem);
		adapter.removeItem(chatItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onLocalMessagesLoaded(List<ChatRoomBean> messages) {
		boolean atEnd = listView.getLastVisiblePosition() >= listView.getCount() - 1;
		adapter.addItems(messages);
		adapter.notifyDataSetChanged();
		if (atEnd) {
			listView.setSelection(listView.getCount() - 1);
		}
		if (catchingUp) {
			catchingUp = false;
			catchUp();
		}
	}

	final void catchUp() {
		if (fetchOpen) {
			catchUpWaiting = true;
		} else {
			fetch(true, ChatRoomProcessor.getLatestOtherMessageTime(adapter));
		}
	}

	@Override
	public final void onServerMessagesLoaded(List<ChatRoomBean> messages) {
		fetched = messages.size();
		processor.saveMessagesToLocal(messages);
	}

	@Override
	public final void onChatRoomFetchFailed() {
	}

	@Override
	public final void onChatRoomFetchFinished() {
		progressBar.setVisibility(View.GONE);
		fetchOpen = false;
		if (catchUpWaiting) {
			catchUpWaiting = false;
			// Posted: the processor releases its fetch only after this callback returns.
			listView.post(new Runnable() {
				@Override
				public void run() {
					catchUp();
				}
			});
		}
	}

	/** Saved rows are shown by re-reading every page shown so far; a full page of newer ones asks for more. */
	@Override
	public final void onChatRoomSaved() {
		catchingUp = fetchingNewer && fetched == pageSize;
		processor.loadLocalMessages(tid, 1, page * pageSize);
	}

	@Override
	public final void notifyMessageReceived(long fromUid) {
	}

	@Override
	public final void notifyChatRoomMessage(long fromUid) {
		// NotificationCenter has saved the pushed messages of this room.
		processor.setLocalListener(this);
		processor.loadLocalMessages(tid, 1, page * pageSize);
	}
}
