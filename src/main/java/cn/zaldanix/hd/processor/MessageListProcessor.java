/*
 * Fetches the signed-in user's conversation list from the server and mirrors it to and from the
 * local database. The server call takes either a requested page or a fixed newest first page. The
 * single shared instance keeps a Context, used to load the stored user, plus three listener slots.
 * Server calls go through one private fetchList path and one handler type, while database work
 * runs in AsyncTasks. Call setContext before loadList or loadNewest, because fetchList reads the
 * user through it.
 */
package cn.zaldanix.hd.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.support.database.manage.ChatroomManager;
import cn.zaldanix.hd.support.database.manage.MessageListManage;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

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

	/**
	 * Both public fetches go through here with the same handler type and the same listener, so a
	 * listener cannot tell a loadList result from a loadNewest one.
	 */
	private void fetchList(String url, int page, int pageSize) {
		User user = MySharedPreferences.loadUser(context);
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid() + "");
		params.put("page", "" + page);
		params.put("pagesize", "" + pageSize);

		HttpUtils.post(url, params, new FetchListHandler(this));
	}

	public final void loadList(int page, int pageSize) {
		fetchList("http://api.example/index.php/message/list", page, pageSize);
	}

	public final void loadNewest() {
		fetchList("http://api.example/index.php/message/newestlist", 1, 10);
	}

	public final void saveToDb(List<MessageListBean> result) {
		new SaveToDbTask(this, result).execute();
	}

	public final void loadFromDb(int page, int pageSize) {
		new LoadFromDbTask(this, page, pageSize).execute();
	}

	private static class FetchListHandler extends HDJsonHttpResponseHandler {

		final MessageListProcessor processor;

		FetchListHandler(MessageListProcessor processor) {
			super();
			this.processor = processor;
		}

		/**
		 * Parsed entries reach onFetched only when the list is non-empty. On a rejected response,
		 * onFetchFailed runs before the toast is queued on GlobalContext's current activity.
		 */
		@Override
		public final void handleResponse(Response response) {
			super.handleResponse(response);
			if(processor.getFromServListener != null) {
				if(response.isSuccess()) {
					List<MessageListBean> list = JsonUtils.parseMessageList(response.getData());
					if(list.size() > 0) {
						processor.getFromServListener.onFetched(list);
					}
				} else {
					processor.getFromServListener.onFetchFailed();
					IOSUtils.showToastOnUiThread(GlobalContext.getInstance().getCurrentActivity(), response.getErrorMsg());
				}
			}
		}

		/**
		 * Logs the JSON error body when one is present, then reports onFetchFailed, the same
		 * callback used for a rejected response.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if(errorResponse != null) {
				Log.e("onFailure", errorResponse.toString());
			}
			if(processor.getFromServListener != null) {
				processor.getFromServListener.onFetchFailed();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if(processor.getFromServListener != null) {
				processor.getFromServListener.onFetchFinished();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
		}
	}

	/**
	 * Persists the list in the background. onSaved fires on the UI thread whether saveMessageList
	 * returned true or false, because the flag is not passed on.
	 */
	private static class SaveToDbTask extends AsyncTask<Void, Void, Boolean> {

		final MessageListProcessor processor;
		final List result;

		SaveToDbTask(MessageListProcessor processor, List result) {
			super();
			this.processor = processor;
			this.result = result;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return MessageListManage.saveMessageList(result);
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			super.onPostExecute(saved);
			if(processor.saveToDbListener != null) {
				processor.saveToDbListener.onSaved();
			}
		}
	}

	private static class LoadFromDbTask extends AsyncTask<Void, Void, List<MessageListBean>> {

		final MessageListProcessor processor;
		final int page;
		final int pageSize;

		LoadFromDbTask(MessageListProcessor processor, int page, int pageSize) {
			super();
			this.processor = processor;
			this.page = page;
			this.pageSize = pageSize;
		}

		/**
		 * For page 1, the latest chatroom entries are appended after the stored rows, so the first
		 * page can exceed pageSize. With pageSize 20 and 3 chatrooms it returns 23 items, while
		 * later pages are unaffected. This needs getMessageListPage to return a list that accepts
		 * add.
		 */
		@Override
		protected List<MessageListBean> doInBackground(Void... params) {
			List<MessageListBean> list = MessageListManage.getMessageListPage(page, pageSize);
			// the first page also lists the chatrooms
			if(page == 1) {
				for (MessageListBean bean : ChatroomManager.getLatestMessageList()) {
					list.add(bean);
				}
			}
			return list;
		}

		/**
		 * Delivers on the UI thread, and does nothing if no database listener is set.
		 */
		@Override
		protected void onPostExecute(List<MessageListBean> list) {
			if(processor.getFromDbListener != null) {
				processor.getFromDbListener.onLoaded(list);
			}
		}
	}
}
