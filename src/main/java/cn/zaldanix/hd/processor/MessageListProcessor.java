package cn.zaldanix.hd.processor;

import android.content.Context;

import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.User;

import com.loopj.android.http.RequestParams;

import java.util.List;

public class MessageListProcessor  {

	private static MessageListProcessor instance = null;

	private MessageListProcessor() {

	}

	public static MessageListProcessor getInstance() {
		if (null == instance) {
			instance = new MessageListProcessor();
		}
		return instance;
	}

	private Context context;

	public final void setContext(Context context) {
		this.context = context;
	}

	IMessageListGetFromServ getFromServListener;

	public interface IMessageListGetFromServ {

		void onFetched(List<MessageListBean> result);

		void onFetchFailed();

		void onFetchFinished();
	}

	public final void setGetFromServListener(IMessageListGetFromServ listener) {
		this.getFromServListener = listener;
	}

	IMessageListGetFromDB getFromDbListener;

	public interface IMessageListGetFromDB {
		void onLoaded(List<MessageListBean> result);
	}

	public final void setGetFromDbListener(IMessageListGetFromDB listener) {
		this.getFromDbListener = listener;
	}

	IMessageListSaveToDB saveToDbListener;

	public interface IMessageListSaveToDB {
		void onSaved();
	}

	public final void setSaveToDbListener(IMessageListSaveToDB listener) {
		this.saveToDbListener = listener;
	}

	private void fetchList(String url, int page, int pageSize) {
		User user = MySharedPreferences.loadUser(context);
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid() + "");
		params.put("page", "" + page);
		params.put("pagesize", "" + pageSize);
		Context context = this.context;

		HttpUtils.post(url, params, new MessageListProcessor$1(this));
	}

	public final void loadList(int page, int pageSize) {
		fetchList("http://api.example/index.php/message/list", page, pageSize);
	}

	public final void loadNewest() {
		fetchList("http://api.example/index.php/message/newestlist", 1, 10);
	}

	public final void saveToDb(List<MessageListBean> result) {
		new MessageListProcessor$2(this, result).execute();
	}

	public final void loadFromDb(int page, int pageSize) {
		new MessageListProcessor$3(this, page, pageSize).execute();
	}
}
