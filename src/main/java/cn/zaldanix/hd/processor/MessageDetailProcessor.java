/*
 * Sends chat messages and pages a conversation's message views in from the server or the local
 * database, then writes fetched views back to that database. One shared instance holds the
 * activity and four listener slots. Each public call starts either an HTTP post through HttpUtils
 * or an AsyncTask. The static nested handler or task keeps a reference to the processor, not to a
 * listener, so listeners are read when the result arrives and one set after a request starts still
 * gets its outcome. Call setActivity before the network calls, because each handler captures the
 * activity when it is built.
 */
package cn.zaldanix.hd.processor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.support.database.manage.MessageViewManage;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageDetailProcessor {
	/**
	 * Created lazily by getInstance and shared by every caller, so an activity or listener set by
	 * one screen stays in effect for later requests made from anywhere.
	 */
	private static MessageDetailProcessor instance;

	private MessageDetailProcessor() {
	}

	public static MessageDetailProcessor getInstance() {
		if (instance == null) {
			instance = new MessageDetailProcessor();
		}

		return instance;
	}

	private Activity activity;

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	final String tag = getClass().getName();

	/**
	 * Posts one message. The numeric ids become strings by concatenation with an empty string, and
	 * the bean travels to the handler so every callback can report which message it concerns.
	 */
	public final void sendMessage(MessageViewBean bean) {
		RequestParams params = new RequestParams();
		params.put("fromuid", "" + bean.getMsgFromId());
		params.put("msgto", "" + bean.getMsgToId());
		params.put("message", bean.getMessage());
		String url = "http://api.example/index.php/message/sendmsg";

		HttpUtils.post(url, params, new SendMessageHandler(this, activity, bean));
	}

	IMessageViewSendMessage sendMessageListener;

	public interface IMessageViewSendMessage {
		void onSendSuccess(MessageViewBean bean, JSONObject jsonObject);

		void onSendFailed(MessageViewBean bean);

		void onSendFinished();

	}

	public final void setSendMessageListener(IMessageViewSendMessage listener) {
		this.sendMessageListener = listener;
	}

	IMessageViewGetFromServ getFromServListener;

	public interface IMessageViewGetFromServ {
		void onMessageViewsFetched(List<MessageViewBean> result);

		void onMessageViewsFetchFailed();

		void onMessageViewsFetchFinished();
	}

	public final void setGetFromServListener(IMessageViewGetFromServ listener) {
		this.getFromServListener = listener;
	}

	IMessageViewGetFromDB getFromDbListener;

	public interface IMessageViewGetFromDB {
		void onLoaded(List<MessageViewBean> result);
	}

	public final void setGetFromDbListener(IMessageViewGetFromDB listener) {
		this.getFromDbListener = listener;
	}

	IMessageViewSaveToDB saveToDbListener;

	public interface IMessageViewSaveToDB {
		void onMessageViewsSaved();
	}

	public final void setSaveToDbListener(IMessageViewSaveToDB listener) {
		this.saveToDbListener = listener;
	}

	public final void loadFromDb(long uid, int page, int pageSize) {
		new LoadFromDbTask(this, uid, page, pageSize).execute();
	}

	/**
	 * Requests one page of message views between uid and touid. lastPmId goes out as pmid
	 * alongside the page number and size, and all five values are logged before posting.
	 */
	public final void fetchFromServer(long uid, long touid, int page, int pageSize,
			long lastPmId) {
		RequestParams params = new RequestParams();
		params.put("uid", "" + uid);
		params.put("touid", "" + touid);
		params.put("page", "" + page);
		params.put("pagesize", "" + pageSize);
		params.put("pmid", "" + lastPmId);
		String url = "http://api.example/index.php/message/view";
		Log.d(tag, "uid=" + uid);
		Log.d(tag, "toUid=" + touid);
		Log.d(tag, "currentPage=" + page);
		Log.d(tag, "pageSize=" + pageSize);
		Log.d(tag, "lastPmid=" + lastPmId);
		HttpUtils.post(url, params, new FetchFromServerHandler(this, activity));
	}

	public final void saveToDb(List<MessageViewBean> result) {
		new SaveToDbTask(this, result).execute();
	}

	private static class SendMessageHandler extends HDJsonHttpResponseHandler {

		final MessageDetailProcessor processor;
		final MessageViewBean bean;

		SendMessageHandler(MessageDetailProcessor processor, Activity activity, MessageViewBean bean) {
			super(activity);
			this.processor = processor;
			this.bean = bean;
		}

		/**
		 * Reports the server's verdict for the sent bean: onSendSuccess with the response data
		 * when isSuccess holds, onSendFailed otherwise. When no send listener is set, nothing is
		 * reported or logged.
		 */
		@Override
		public final void handleResponse(Response response) {
			super.handleResponse(response);
			if(processor.sendMessageListener != null) {
				if(response.isSuccess()) {
					processor.sendMessageListener.onSendSuccess(bean, response.getData());
				} else {
					processor.sendMessageListener.onSendFailed(bean);
				}
				Log.d(processor.tag, "++++" + response.getData());
			}
		}

		/**
		 * Transport-level failures map to the same onSendFailed callback as a rejected response,
		 * so the listener cannot tell the two apart.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			if(processor.sendMessageListener != null) {
				processor.sendMessageListener.onSendFailed(bean);
			}
		}

		/**
		 * Runs after either outcome, which lets the listener leave its sending state.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if(processor.sendMessageListener != null) {
				processor.sendMessageListener.onSendFinished();
			}
		}
	}

	/**
	 * Reads one page of stored views for uid off the UI thread. onPostExecute then delivers the
	 * list on the UI thread, where the listener may touch views.
	 */
	private static class LoadFromDbTask extends AsyncTask<Void, Void, List<MessageViewBean>> {

		final MessageDetailProcessor processor;
		final long uid;
		final int page;
		final int pageSize;

		LoadFromDbTask(MessageDetailProcessor processor, long uid, int page, int pageSize) {
			super();
			this.processor = processor;
			this.uid = uid;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		protected List<MessageViewBean> doInBackground(Void... params) {
			return MessageViewManage.queryMessageViewPage(uid, page, pageSize);
		}

		@Override
		protected void onPostExecute(List<MessageViewBean> list) {
			if(processor.getFromDbListener != null) {
				processor.getFromDbListener.onLoaded(list);
			}
		}
	}

	private static class FetchFromServerHandler extends HDJsonHttpResponseHandler {

		final MessageDetailProcessor processor;

		FetchFromServerHandler(MessageDetailProcessor processor, Activity activity) {
			super(activity);
			this.processor = processor;
		}

		/**
		 * On success the data is parsed into views, which are handed over only when at least one
		 * was parsed. An empty page produces no onMessageViewsFetched call, so the listener sees
		 * just onMessageViewsFetchFinished. On a rejected response the toast shows on whichever
		 * activity GlobalContext reports as current, not the one given to setActivity.
		 */
		@Override
		public final void handleResponse(Response response) {
			super.handleResponse(response);
			System.out.println(response.getData());
			if(processor.getFromServListener != null) {
				if(response.isSuccess()) {
					List<MessageViewBean> list = JsonUtils.parseMessageViews(response.getData());
					Log.d(processor.tag, "size=" + list.size());
					if(list.size() > 0) {
						processor.getFromServListener.onMessageViewsFetched(list);
					}
				} else {
					IOSUtils.showToastOnUiThread(GlobalContext.getInstance().getCurrentActivity(), response.getErrorMsg());
					processor.getFromServListener.onMessageViewsFetchFailed();
				}
			}
		}

		/**
		 * Reports a failed request whose error body came back as a JSON object.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if(processor.getFromServListener != null) {
				processor.getFromServListener.onMessageViewsFetchFailed();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if(processor.getFromServListener != null) {
				processor.getFromServListener.onMessageViewsFetchFinished();
			}
		}
	}

	/**
	 * Writes the given views off the UI thread, then signals onMessageViewsSaved on the UI thread.
	 * The signal carries no result, so it fires the same way whatever saveMessageViews did.
	 */
	private static class SaveToDbTask extends AsyncTask<Void, Void, Void> {

		final MessageDetailProcessor processor;
		final List result;

		SaveToDbTask(MessageDetailProcessor processor, List result) {
			super();
			this.processor = processor;
			this.result = result;
		}

		@Override
		protected Void doInBackground(Void... params) {
			MessageViewManage.saveMessageViews(result);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if(processor.saveToDbListener != null) {
				processor.saveToDbListener.onMessageViewsSaved();
			}
		}
	}
}
