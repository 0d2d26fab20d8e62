package cn.zaldanix.hd.processor;

import android.app.Activity;
import android.util.Log;

import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.MessageViewBean;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class MessageDetailProcessor {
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

	public final void sendMessage(MessageViewBean bean) {
		RequestParams params = new RequestParams();
		params.put("fromuid", "" + bean.getReadTime());
		params.put("msgto", "" + bean.getSize());
		params.put("message", bean.getSummary());
		String url = "http://api.example/index.php/message/sendmsg";

		HttpUtils.post(url, params, new MessageDetailProcessor$1(this, activity, bean));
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
		void onFetched2(List<MessageViewBean> result);

		void onFetchFailed2();

		void onFetchFinished2();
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
		void onSaved2();
	}

	public final void setSaveToDbListener(IMessageViewSaveToDB listener) {
		this.saveToDbListener = listener;
	}

	public final void loadFromDb(long uid, int page, int pageSize) {
		new MessageDetailProcessor$2(this, uid, page, pageSize).execute();
	}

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
		HttpUtils.post(url, params, new MessageDetailProcessor$3(this, activity));
	}

	public final void saveToDb(List<MessageViewBean> result) {
		new MessageDetailProcessor$4(this, result).execute();
	}
}
