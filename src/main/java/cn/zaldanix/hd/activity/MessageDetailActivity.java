package cn.zaldanix.hd.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.notification.INotificationCenter;
import cn.zaldanix.hd.processor.MessageDetailProcessor;
import cn.zaldanix.hd.support.database.manage.MessageListManage;
import cn.zaldanix.hd.support.database.manage.MessageViewManage;
import cn.zaldanix.hd.views.ChatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 私信对话页: the conversation with one user (extra "message", a MessageListBean whose groupId is
 * the other party and plid the conversation, 0 for a new one). Rows are always shown from the
 * local DB; newer ones are fetched after the highest stored pmid, saved and re-read.
 */
public class MessageDetailActivity extends BaseSherlockFragmentActivity implements INotificationCenter,
		MessageDetailProcessor.IMessageViewGetFromDB, MessageDetailProcessor.IMessageViewGetFromServ,
		MessageDetailProcessor.IMessageViewSaveToDB, MessageDetailProcessor.IMessageViewSendMessage,
		ChatAdapter.IMessageItemClick {

	private MessageDetailProcessor processor;
	private MessageListBean message;
	private User user;
	private ChatAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;
	private EditText inputView;
	int page = 1;
	int pageSize = 20;
	boolean retryAllowed = true; //服务器端获取旧消息重试标志

	/** The key → index map of the emoticon keys, as both chat adapters take it. */
	public static HashMap<String, Integer> emoticonMap(String[] keys) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], i);
		}
		return map;
	}

	/** Turns the adapters' <img src='resId'/> into the drawable, sized like the text. */
	public static Html.ImageGetter emoticonGetter(final Context context) {
		final int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = context.getResources().getDrawable(Integer.parseInt(source));
				d.setBounds(0, 0, size, size);
				return d;
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		message = (MessageListBean) getIntent().getSerializableExtra("message");
		user = GlobalContext.getCurrentUser();
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title))
				.setText(message.getToUsername());
		processor = MessageDetailProcessor.getInstance();

		String[] keys = getResources().getStringArray(R.array.emoticon_keys);
		TypedArray icons = getResources().obtainTypedArray(R.array.emoticon_drawables);
		adapter = new ChatAdapter(this, new ArrayList<MessageViewBean>());
		adapter.setMessageList(message);
		adapter.setEmoticonKeys(keys);
		adapter.setEmoticonMap(emoticonMap(keys));
		adapter.setEmoticonArray(icons);
		adapter.setImageGetter(emoticonGetter(this));
		adapter.setItemClickListener(this);

		listView = (ListView) findViewById(R.id.lv_chat);
		View moreView = getLayoutInflater().inflate(R.layout.listview_more, null);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBarMore);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An older local page; an empty one asks the server for that page once.
				registerCallbacks();
				page++;
				retryAllowed = true;
				progressBar.setVisibility(View.VISIBLE);
				processor.loadFromDb(message.getPlid(), page, pageSize);
			}
		});
		listView.addHeaderView(moreView);
		listView.setAdapter(adapter);

		inputView = (EditText) findViewById(R.id.et_message);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputView.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					inputView.setText("");
					MessageViewBean bean = newMessage(text);
					adapter.appendMessage(bean);
					send(bean);
				}
			}
		});
		MessageListManage.markAsRead(message.getPlid());
	}

	/**
	 * The processor is a singleton whose listeners NotificationCenter also sets, so they are set
	 * again before each call.
	 */
	final void registerCallbacks() {
		processor.setActivity(this);
		processor.setGetFromDbListener(this);
		processor.setGetFromServListener(this);
		processor.setSaveToDbListener(this);
		processor.setSendMessageListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalContext.getInstance().addNotificationCenter(this);
		registerCallbacks();
		processor.loadFromDb(message.getPlid(), 1, page * pageSize);
		processor.fetchFromServer(user.getUid(), message.getGroupId(), 1, pageSize,
				MessageViewManage.queryMaxPmidByPlid(message.getPlid()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalContext.getInstance().removeNotificationCenter(this);
	}

	/** An outgoing row as the server would list it, stored as sending (send status 2). */
	private MessageViewBean newMessage(String text) {
		MessageViewBean bean = new MessageViewBean();
		bean.setPlid(message.getPlid());
		bean.setAuthorId(user.getUid());
		bean.setAuthor(user.getUsername());
		bean.setMsgFromId(user.getUid());
		bean.setMsgFrom(user.getUsername());
		bean.setMsgToId(message.getGroupId());
		bean.setToUid(message.getGroupId());
		bean.setMessage(text);
		bean.setCreateTime(System.currentTimeMillis() / 1000);
		return bean;
	}

	final void send(MessageViewBean bean) {
		bean.setSendStatus(2);
		MessageViewManage.replaceMessageView(bean);
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
		registerCallbacks();
		processor.sendMessage(bean);
	}

	@Override
	public final void onSendSuccess(MessageViewBean bean, JSONObject jsonObject) {
		// The server's pmid and plid let the next fetch update this row instead of adding it again.
		bean.setPmId(jsonObject.optLong("pmid"));
		bean.setPlid(jsonObject.optLong("plid", bean.getPlid()));
		if (message.getPlid() == 0) {
			message.setPlid(bean.getPlid());
		}
		bean.setSendStatus(1);
		MessageViewManage.replaceMessageView(bean);
		MessageListManage.updateMessage(bean);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onSendFailed(MessageViewBean bean) {
		bean.setSendStatus(0);
		MessageViewManage.replaceMessageView(bean);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onSendFinished() {
	}

	@Override
	public final void onResend(MessageViewBean bean) {
		send(bean);
	}

	@Override
	public final void onDelete(MessageViewBean bean) {
		MessageViewManage.deleteMessageView(bean);
		adapter.removeMessage(bean);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onLoaded(List<MessageViewBean> result) {
		progressBar.setVisibility(View.GONE);
		if (result.isEmpty() && page > 1 && retryAllowed) {
			retryAllowed = false;
			processor.fetchFromServer(user.getUid(), message.getGroupId(), page, pageSize, 0);
			return;
		}
		boolean atEnd = listView.getLastVisiblePosition() >= listView.getCount() - 1;
		adapter.addMessages(result);
		adapter.notifyDataSetChanged();
		if (atEnd) {
			listView.setSelection(listView.getCount() - 1);
		}
	}

	@Override
	public final void onMessageViewsFetched(List<MessageViewBean> result) {
		// A new conversation learns its plid from the first fetch.
		if (message.getPlid() == 0) {
			message.setPlid(result.get(0).getPlid());
		}
		processor.saveToDb(result);
	}

	@Override
	public final void onMessageViewsFetchFailed() {
	}

	@Override
	public final void onMessageViewsFetchFinished() {
		progressBar.setVisibility(View.GONE);
	}

	/** Saved rows are shown by re-reading every page shown so far. */
	@Override
	public final void onMessageViewsSaved() {
		processor.loadFromDb(message.getPlid(), 1, page * pageSize);
	}

	@Override
	public final void notifyMessageReceived(long fromUid) {
		// NotificationCenter has saved the pushed rows; only the other party's concern this page.
		if (fromUid == message.getGroupId()) {
			onMessageViewsSaved();
		}
	}

	@Override
	public final void notifyChatRoomMessage(long fromUid) {
	}
}
