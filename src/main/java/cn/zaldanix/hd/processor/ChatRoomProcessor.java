/*
 * Moves chatroom messages between the server, the local database and the screens through listener
 * interfaces held by one shared instance. loadLocalMessages reads a page from the database, and
 * fetchNewMessages pulls messages relative to a pk from the server and hands the parsed list to
 * serverListener. That listener typically calls saveMessagesToLocal, whose completion goes to
 * saveListener. sendMessage posts one message and reports the result to sendListener. Each
 * listener is a single field, so setting one replaces whatever another caller registered. The
 * static helpers write single rows or derive pk values from a ChatRoomAdapter.
 */
package cn.zaldanix.hd.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.support.database.manage.ChatroomManager;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.views.ChatRoomAdapter;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.List;

public class ChatRoomProcessor {
	private Context context;
	IChatRoomGetServerMessageProcessor serverListener;
	IChatRoomSaveToLocalProcessor saveListener;
	IChatRoomGetLocalMessageProcessor localListener;
	IChatRoomSendMessageProcessor sendListener;
	/**
	 * Set in onStart and cleared in onFinish of the fetch request. While it is true,
	 * fetchNewMessages returns without sending a request and without calling any listener.
	 */
	boolean loading = false;
	private static ChatRoomProcessor instance = null;

	public static interface IChatRoomSaveToLocalProcessor {
		void onChatRoomSaved();
	}

	public static interface IChatRoomGetLocalMessageProcessor {
		void onLocalMessagesLoaded(List<ChatRoomBean> messages);
	}

	public static interface IChatRoomGetServerMessageProcessor {
		void onServerMessagesLoaded(List<ChatRoomBean> messages);

		void onChatRoomFetchFailed();

		void onChatRoomFetchFinished();
	}

	public static interface IChatRoomSendMessageProcessor {

		void onSendSucceeded(ChatRoomBean sentMessage, JSONObject result);

		void onSendFailed(ChatRoomBean failedMessage);
	}

	private ChatRoomProcessor() {
	}

	public static ChatRoomProcessor getInstance() {
		if (instance == null) {
			instance = new ChatRoomProcessor();
		}
		return instance;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setSendListener(IChatRoomSendMessageProcessor sendListener) {
		this.sendListener = sendListener;
	}

	public final void setLocalListener(IChatRoomGetLocalMessageProcessor localListener) {
		this.localListener = localListener;
	}

	public final void setServerListener(IChatRoomGetServerMessageProcessor serverListener) {
		this.serverListener = serverListener;
	}

	public final void setSaveListener(IChatRoomSaveToLocalProcessor saveListener) {
		this.saveListener = saveListener;
	}

	/**
	 * The listener is read in onPostExecute on the main thread, so the one registered at delivery
	 * time receives the page. If none is set, the page is dropped.
	 */
	public final void loadLocalMessages(final long chatRoomId, final int startIndex, final int limit) {
		new AsyncTask<Void, Void, List<ChatRoomBean>>() {
			@Override
			protected List<ChatRoomBean> doInBackground(Void... params) {
				return ChatroomManager.getChatRoomPage(chatRoomId, startIndex, limit);
			}

			@Override
			protected void onPostExecute(List<ChatRoomBean> result) {
				super.onPostExecute(result);
				if(localListener!=null){
					localListener.onLocalMessagesLoaded(result);
				}
			}
		}.execute();
	}

	/**
	 * All parameters are sent as strings, with isNew as "1" or "0". On success the listener gets
	 * onServerMessagesLoaded and then onChatRoomFetchFinished. On an unsuccessful response or a
	 * network failure it gets onChatRoomFetchFailed and then onChatRoomFetchFinished.
	 */
	public final void fetchNewMessages(final long tid,final String subject, long lastPK, int limit, boolean isNew) {
		if(!loading){
			RequestParams params = new RequestParams();
			params.put("tid", tid + "");
			params.put("pk", lastPK + "");
			params.put("isnew", isNew ? "1" : "0");
			params.put("limit", limit + "");
			Log.d("", "getNewestChatroomFromServer lastPK=" + lastPK);
			Log.d("", "getNewestChatroomFromServer isnew=" + isNew);
			HttpUtils.get("http://api.outdoor.example/index.php/chatroom/getmsg", params, new HDJsonHttpResponseHandler() {
				@Override
				public final void handleResponse(Response response) {
					super.handleResponse(response);
					
					if (response.isSuccess()) {
						
						// subject goes to the parser together with the response data. The parsed
						// list is passed on as is, without being saved here.
						List<ChatRoomBean> chatMsgs = JsonUtils.parseChatMessages(response.getData(),subject);
						Log.d("", "chatMsgs size=" +chatMsgs.size());
						Log.d("", response.toString());
						if(ChatRoomProcessor.this.serverListener!=null){
							ChatRoomProcessor.this.serverListener.onServerMessagesLoaded(chatMsgs);
						}
					} else {
						if(ChatRoomProcessor.this.serverListener!=null){
							ChatRoomProcessor.this.serverListener.onChatRoomFetchFailed();
						}
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					if(ChatRoomProcessor.this.serverListener!=null)
						ChatRoomProcessor.this.serverListener.onChatRoomFetchFailed();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					if(ChatRoomProcessor.this.serverListener!=null)
						ChatRoomProcessor.this.serverListener.onChatRoomFetchFinished();
					// Runs after both success and failure, so the next fetchNewMessages call can
					// proceed either way.
					loading  =false;
				}
				@Override
				public void onStart() {
					super.onStart();
					loading = true;
				}
			});
		}
	}

	/**
	 * Inserts off the main thread, then calls onChatRoomSaved on the main thread, also for an empty list.
	 */
	public final void saveMessagesToLocal(final List<ChatRoomBean> list) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ChatroomManager.insertNewChatRooms(list);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(saveListener!=null){
					saveListener.onChatRoomSaved();
				}
			}
		}.execute();
	}

	/**
	 * Inserts on the caller's thread, unlike saveMessagesToLocal, and returns insertChatRoom's
	 * result unchanged.
	 */
	public static long saveChatRoomBean(ChatRoomBean ml){
		return ChatroomManager.insertChatRoom(ml);
	}

	/**
	 * Returns getPk() of the first adapter item, or 0 for a null or empty adapter.
	 */
	public static long getFirstMessageTime(ChatRoomAdapter chatRoomAdapter) {
		long mlasttime = 0;
		if (chatRoomAdapter != null) {
			if (chatRoomAdapter.getCount() > 0) {
				mlasttime = chatRoomAdapter.getChatItem(0).getPk();
				Log.d("", chatRoomAdapter.getChatItem(0).getMsg()
						+ "=mlasttime");
			}
		}

		Log.d("", mlasttime + "=mlasttime");
		return mlasttime;
	}


	/**
	 * uid comes from getUid(), tid from getTid() and msg from getMsg(). time is the
	 * client clock at send. Both failure overloads and an unsuccessful response report
	 * onSendFailed. Without a sendListener the outcome is dropped.
	 */
	public final void sendMessage(final ChatRoomBean cb) {
		RequestParams params = new RequestParams();
		params.put("uid", cb.getUid() + "");
		params.put("tid", cb.getTid() + "");
		params.put("msg", cb.getMsg());
		params.put("name", cb.getUserName());
		params.put("time", System.currentTimeMillis() + "");
		Log.d("", "System.currentTimeMillis()=" + System.currentTimeMillis());
		HttpUtils.post("http://api.outdoor.example/index.php/chatroom/sendmsg", params, new HDJsonHttpResponseHandler() {
			@Override
			public final void handleResponse(Response response) {
				super.handleResponse(response);
				if(sendListener!=null){
					Log.d("", "onSendSuccess = " + response.toString());
					if (response.isSuccess()) {
						sendListener.onSendSucceeded(cb, response.getData());
					} else {
						sendListener.onSendFailed(cb);
					}
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if(sendListener!=null){
					sendListener.onSendFailed(cb);
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if(sendListener!=null){
					sendListener.onSendFailed(cb);
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	/**
	 * Also runs on the caller's thread, with no listener callback.
	 */
	public static void updateChatRoomBean(ChatRoomBean chatRoomBean) {
		ChatroomManager.updateChatRoom(chatRoomBean);
	}

	// Newest time among the adapter's messages not sent by the current user (index 0 is not checked).
	public static long getLatestOtherMessageTime(ChatRoomAdapter chatRoomAdapter) {
		long mlasttime = 0;
		if (chatRoomAdapter.getChatItems().size() > 0) {
			// Walks from the last item down to index 1. For example, with pks [5 other, 9 own, 7
			// other], i=2 gives 7, and i=1 sees 9 > 7 but skips it as the user's own message, so
			// the result is 7. An empty list returns 0.
			for (int i = chatRoomAdapter.getChatItems().size() - 1; i > 0; i--) {
				// getPk() is the value compared; an equal value does not replace the current
				// one.
				if (mlasttime < chatRoomAdapter.getChatItem(i).getPk()) {
					if (chatRoomAdapter.getChatItem(i).getUid() != GlobalContext
							.getCurrentUser().getUid()) {
						mlasttime = chatRoomAdapter.getChatItem(i).getPk();
					}
				}
			}
		}
		Log.d("", mlasttime + "=mlasttime");
		return mlasttime;
	}
}
