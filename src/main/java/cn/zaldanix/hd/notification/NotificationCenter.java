/*
 * Turns push-message strings into data refreshes and user alerts. handlePushMessage parses the
 * JSON and stores the sender name, sender uid, subject and room tid in instance fields. It then
 * starts a fetch on a singleton processor and registers itself as that processor's listener. The
 * fetch callback saves the result, and the save callback either passes the sender uid to a
 * registered INotificationCenter, found by class name, or posts a system notification. The
 * callbacks read the shared fields, so a newer push overwrites values that an earlier push's
 * callbacks will later see. setContext must be called before any push that fetches or notifies.
 */
package cn.zaldanix.hd.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.new_era.ui.MessageListActivity;
import cn.zaldanix.hd.processor.ChatRoomProcessor;
import cn.zaldanix.hd.processor.MessageDetailProcessor;
import cn.zaldanix.hd.processor.MessageListProcessor;
import cn.zaldanix.hd.support.database.manage.ChatroomManager;
import cn.zaldanix.hd.support.database.manage.MessageViewManage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenter implements
		ChatRoomProcessor.IChatRoomGetServerMessageProcessor,
		ChatRoomProcessor.IChatRoomSaveToLocalProcessor,
		MessageDetailProcessor.IMessageViewGetFromServ,
		MessageDetailProcessor.IMessageViewSaveToDB,
		MessageListProcessor.IMessageListGetFromServ,
		MessageListProcessor.IMessageListSaveToDB {
	public static final String TAG = NotificationCenter.class.getSimpleName();

	/**
	 * Room tid from the latest chatroom push. Every notification sends it as the "tid" extra,
	 * including message and leader notifications, where it still holds whatever the last chatroom
	 * push stored.
	 */
	private long chatRoomId;

	private MessageDetailProcessor messageDetailProcessor;
	private ChatRoomProcessor chatRoomProcessor;
	private MessageListProcessor messageListProcessor;

	private CharSequence reminderTitle = "新消息提醒";
	private Context context;
	/**
	 * An empty subject makes showNotification substitute the app name. Message and leaderConfirm
	 * pushes clear it first, while chatroom pushes copy it from the JSON.
	 */
	private String subject = "";
	private String fromUser = "";
	private NotificationManager notificationManager;

	private static NotificationCenter instance = null;
	private long fromUid;

	private NotificationCenter() {
	}

	/**
	 * Every notification is posted under the same id, R.integer.pull_message_id, so each one
	 * replaces the previous one. whichActivity reaches MessageListActivity as the "whichactivity"
	 * extra, and the callers here pass 1, 2 or 4.
	 */
	private void showNotification(CharSequence text, int whichActivity) {
		if (notificationManager == null)
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		if (TextUtils.isEmpty(subject)) {
			subject = context.getString(R.string.app_name);
		}
		Notification notification = new Notification(R.drawable.msg, text,
				System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		Intent i = new Intent(context, MessageListActivity.class);
		i.putExtra("whichactivity", whichActivity);
		i.putExtra("tid", this.chatRoomId);
		i.putExtra("subject", subject);
		Log.d("", "notificationCenter tid=" + this.chatRoomId);
		// A per-call action keeps each Intent distinct under Intent.filterEquals.
		// FLAG_UPDATE_CURRENT then creates a new PendingIntent instead of rewriting the extras of
		// an older, still-visible one.
		i.setAction(String.valueOf(System.currentTimeMillis()));

		PendingIntent intent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, subject, text, intent);
		notificationManager.notify(R.integer.pull_message_id, notification);
	}

	/**
	 * Matches by substring of the fully-qualified class name, and the first match in
	 * GlobalContext's list order wins. Returns null when no registered center matches, which the
	 * callers treat as "screen not open".
	 */
	private static INotificationCenter findCenterByName(String simpleName) {
		INotificationCenter ret = null;
		for (INotificationCenter center : GlobalContext.getInstance()
				.getNotificationCenters()) {
			if (center.getClass().getName().contains(simpleName)) {
				ret = center;
				break;
			}
		}
		return ret;
	}

	public static NotificationCenter getInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * "KPAL" is only logged. Any other text must be JSON with action, module, fromuser and
	 * fromuid. A missing key throws a JSONException, which is caught and printed, so that push
	 * causes no fetch or notification. fromUser and fromUid are overwritten before the action is
	 * checked.
	 */
	public final void handlePushMessage(String message) {
		if (TextUtils.isEmpty(message))
			return;
		if ("KPAL".equals(message)) {
			Log.d(TAG, "keep alive success");
		} else {
			try {
				JSONObject obj = new JSONObject(message);
				String action = obj.getString("action");
				String module = obj.getString("module");
				fromUser = obj.getString("fromuser");
				fromUid = obj.getLong("fromuid");
				if ("needupdate".equals(action)) {
					if ("message".equals(module)) {
					subject="";
						// The sender's own pushes are skipped only while logged in. When logged
						// out, the comparison is never made.
						if(GlobalContext.isLoggedIn()
						&&fromUid==GlobalContext.getCurrentUser().getUid()){
							return;
						}
						// A fromUid of -1 refreshes only the message list. Any other uid also
						// fetches that conversation with arguments 1 and 10, starting after the
						// highest stored pmid between the sender and the current user.
						if (fromUid == -1) {
							messageListProcessor = MessageListProcessor
									.getInstance();
							messageListProcessor.setContext(context);
							messageListProcessor.setGetFromServListener(this);
							messageListProcessor.setSaveToDbListener(this);
							messageListProcessor.loadNewest();
						} else {
							messageListProcessor = MessageListProcessor
									.getInstance();
							messageListProcessor.setContext(context);
							messageListProcessor.setGetFromServListener(this);
							messageListProcessor.setSaveToDbListener(this);
							messageListProcessor.loadNewest();
							
							messageDetailProcessor = MessageDetailProcessor
									.getInstance();
							messageDetailProcessor
									.setGetFromServListener(NotificationCenter.this);
							messageDetailProcessor
									.setSaveToDbListener(NotificationCenter.this);
							messageDetailProcessor.fetchFromServer(
									GlobalContext.getCurrentUser().getUid(),
									fromUid,
									1,
									10,
									MessageViewManage.queryMaxPmidByFromTo(
											fromUid,
											GlobalContext.getCurrentUser()
													.getUid()));
						}
					} else if ("chatroom".equals(module)) {
						// subject and tid are stored before the self-check, so a push from the
						// current user still changes them even though it returns early.
						this.subject = obj.getString("subject");
						this.chatRoomId = obj.getLong("tid");
						if (fromUid == GlobalContext.getCurrentUser().getUid()) {
							return;
						}
						chatRoomProcessor = ChatRoomProcessor.getInstance();
						chatRoomProcessor.setServerListener(this);
						chatRoomProcessor.setSaveListener(this);
						chatRoomProcessor.setContext(context);
						
						// Uses the highest stored pk for this room under the uid loaded from
						// shared preferences, and asks for up to 30 newer messages.
						long lastPK = ChatroomManager.getMaxPk(chatRoomId, MySharedPreferences.loadUser(context).getUid());
						chatRoomProcessor.fetchNewMessages(this.chatRoomId,subject,lastPK, 30, true);
					}
				}
				// This is a separate if, not an else-if. A leaderConfirm push needs no fetch and
				// shows its notification at once with whichActivity 4.
				if ("gotomyevent".equals(action)) {
					if ("leaderConfirm".equals(module)) {
						this.subject="";
						showNotification("领队:" + fromUser
								+ " 已经确认了您的报名～",
								4);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onMessageViewsFetched(List<MessageViewBean> list) {
		// Saving leads to onMessageViewsSaved through the save listener registered in
		// handlePushMessage.
		messageDetailProcessor.saveToDb(list);
	}

	@Override
	public final void onMessageViewsFetchFailed() {
	}

	@Override
	public final void onMessageViewsFetchFinished() {
	}

	@Override
	public final void onServerMessagesLoaded(List<ChatRoomBean> messages) {
		chatRoomProcessor.saveMessagesToLocal(messages);
	}

	/**
	 * Failure and finish callbacks are empty, so a failed fetch produces neither an in-app update
	 * nor a notification.
	 */
	@Override
	public final void onChatRoomFetchFailed() {
	}

	@Override
	public final void onChatRoomFetchFinished() {
	}

	@Override
	public final void onChatRoomSaved() {
		// The open chat screen gets the message in place only when GlobalContext.getOpenChatRoomId()
		// equals the room tid. Otherwise a notification opens whichactivity 2.
		INotificationCenter center = findCenterByName("ChatRoomActivity");
		if (center != null&&GlobalContext.getOpenChatRoomId()==this.chatRoomId) {
			center.notifyChatRoomMessage(this.fromUid);
		} else {
			showNotification(fromUser + ":发来一条消息",
					2);
		}
	}

	@Override
	public final void onMessageViewsSaved() {
		// Only an open detail screen is told here. The system notification for direct messages
		// comes from onSaved on the list path.
		INotificationCenter center = findCenterByName("MessageDetailActivity");
		if (center != null) {
			center.notifyMessageReceived(this.fromUid);
		}
	}

	@Override
	public final void onFetched(List<MessageListBean> list) {
		Log.d(TAG, "onMessageListGetFromSrevSuccess");
		messageListProcessor.saveToDb(list);
	}

	@Override
	public final void onFetchFailed() {
	}

	@Override
	public final void onFetchFinished() {
	}

	@Override
	public final void onSaved() {
		// Prefers the list screen, then the detail screen, and falls back to a notification with
		// whichActivity 1. For fromUid -1 the generic text is used, because no single sender
		// applies.
		INotificationCenter center = findCenterByName("MessageListFragment");
		if (center != null) {
			center.notifyMessageReceived(this.fromUid);
		} else {
			center = findCenterByName("MessageDetailActivity");
			if (center != null) {
				center.notifyMessageReceived(this.fromUid);
			} else {
				if (this.fromUid == -1) {
					showNotification("您有新消息～请注意查收",
							1);
				} else {
					showNotification(fromUser + ":发来一条消息",
							1);
				}
			}
		}
	}
}
