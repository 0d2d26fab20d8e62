/*
 * Shows a paged list of messages read from a local store through the shared MessageListProcessor,
 * and falls back to the server when the store returns nothing. A store load goes from loadFromDb
 * to onLoaded, while a server load goes from loadList to onFetched, which calls saveToDb, whose
 * onSaved reads the same page back from the store. The fields page, refreshing and retryAllowed
 * are shared by the menu refresh, the footer click, onResume and new-message notices, and they
 * decide whether onLoaded replaces or appends rows. registerCallbacks runs before user-started
 * loads and on resume so that results come back to this fragment.
 */
package cn.zaldanix.hd.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldanix.hd.BaseSherlockFragment;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.notification.INotificationCenter;
import cn.zaldanix.hd.processor.MessageDetailProcessor;
import cn.zaldanix.hd.processor.MessageListProcessor;
import cn.zaldanix.hd.views.MessageListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MessageListFragment extends
		BaseSherlockFragment implements INotificationCenter,
			MessageDetailProcessor.IMessageViewGetFromServ,
			MessageDetailProcessor.IMessageViewSaveToDB,
			MessageListProcessor.IMessageListGetFromDB,
			MessageListProcessor.IMessageListGetFromServ,
			MessageListProcessor.IMessageListSaveToDB {

	/**
	 * Obtained from getInstance in onCreate; registerCallbacks points its three listeners at this
	 * fragment before loads start.
	 */
	MessageListProcessor processor;
	private NotificationManager notificationManager;
	private MenuItem refreshMenuItem;
	private View moreView;
	private ListView listView;
	MessageListAdapter adapter;
	/**
	 * Reset to 1 on refresh, resume and new messages, and raised by one on each footer click; sent
	 * with pageSize to both the store and the server.
	 */
	int page = 1;
	int pageSize = 50;
	ProgressBar progressBar;
	/**
	 * When true, the next non-empty onLoaded replaces the rows and scrolls to the top instead of
	 * appending, and clears the flag.
	 */
	boolean refreshing = false; //刷新时标志
	/**
	 * Permits one server fallback per empty result; it is cleared when used and set again only by
	 * a footer click.
	 */
	boolean retryAllowed = true; //服务器端获取数据重试标志

	final void registerCallbacks() {
		processor.setGetFromServListener(this);
		processor.setSaveToDbListener(this);
		processor.setGetFromDbListener(this);
	}

	@Override
	public final void onSaved() {
		// Server rows are now stored, so the current page is read back from the store and shown
		// through onLoaded.
		processor.loadFromDb(page, pageSize);
	}

	@Override
	public final void notifyMessageReceived(long id) {
		System.out.println("==============================================");
		// Goes back to page 1 in refresh mode so onLoaded replaces the list with the newest rows
		// instead of appending them.
		page = 1;
		refreshing = true;
		processor.loadFromDb(page, pageSize);
		GlobalContext.getInstance().vibrate();
	}

	@Override
	public final void notifyChatRoomMessage(long id) {
	}

	@Override
	public final void onLoaded(List<MessageListBean> messages) {
		Log.d("", "onMessageListGetFromDBFinish");
		if (null != messages && messages.size() > 0) {
			if(refreshing){
				refreshing = false;
				adapter.clear();
				adapter.setMessages(messages);
				listView.smoothScrollToPosition(0);
			}else{
				adapter.addMessages(messages);
			}
			progressBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			// On the first empty result the same page is fetched from the server, and those rows
			// return here through onFetched, saveToDb and onSaved; a second empty result shows the
			// no-new-messages toast.
			if (retryAllowed) {
				retryAllowed = false;
				processor.loadList(page, pageSize); //从服务器重新加载
			} else {
				Toast.makeText(getActivity(), "木有新消息", Toast.LENGTH_LONG)
						.show();
			}
		}
		// A full page, such as 50 rows with pageSize 50, keeps the "more" footer; 49 rows or none
		// removes it. The count checks stop the footer being added twice or removed when absent.
		if (null != messages && messages.size() >= pageSize) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(moreView);
			}
		} else {
			if (listView.getFooterViewsCount() != 0) {
				listView.removeFooterView(moreView);
			}
		}
		progressBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onMessageViewsSaved() {
	}

	@Override
	public final void onMessageViewsFetchFailed() {
	}

	@Override
	public final void onMessageViewsFetched(List<MessageViewBean> messages) {
	}

	@Override
	public final void onFetched(List<MessageListBean> messages) {
		// Fetched rows are not shown directly; they are stored first, and onSaved reloads the page
		// from the store.
		processor.saveToDb(messages);
	}

	@Override
	public final void onMessageViewsFetchFinished() {
	}

	@Override
	public final void onFetchFailed() {
	}

	@Override
	public final void onFetchFinished() {
		// Undoes the progress view that the refresh click put on the menu item.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		if(progressBar.getVisibility() == View.VISIBLE){
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this.getActivity());

		View v = this.getSherlockActivity().getSupportActionBar()
				.getCustomView();
		TextView text = (TextView) v.findViewById(android.R.id.title);
		text.setText(R.string.my_msg);

		processor = MessageListProcessor.getInstance();
		processor.setContext(getActivity());
		
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu, menu);
		refreshMenuItem = menu.findItem(R.id.menu_refresh);
		refreshMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						registerCallbacks();
						page = 1;
						refreshing = true;
						// Shows progress in place of the refresh icon until onFetchFinished clears
						// it; returning false leaves the click open to normal menu handling.
						item.setActionView(R.layout.indeterminate_progress_action);
						processor.loadList(page, pageSize);
						return false;
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View returnView = inflater.inflate(R.layout.messagelist, null);
		listView = (ListView) returnView.findViewById(R.id.listview);

		moreView = inflater.inflate(R.layout.listview_more, null);
		progressBar = (ProgressBar) moreView
				.findViewById(R.id.progressBarMore);

		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the next page, which is appended because refreshing stays false;
				// retryAllowed is restored so an empty page may try the server once.
				registerCallbacks();
				page++;
				retryAllowed = true;
				progressBar.setVisibility(View.VISIBLE);
				processor.loadFromDb(page, pageSize);
			}
		});
		adapter = new MessageListAdapter(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageListBean bean = adapter.getMessage(position);
				Intent i = null;
				// Rows whose isRead is true open ChatRoomActivity for their group id with the
				// sender as subject; all others open MessageDetailActivity with the whole bean.
				if (bean.isRead()) {
					MobclickAgent.onEvent(getActivity(),
							"msg_showGroupMsg", "fromMyMsg");
					i = new Intent(getActivity(), ChatRoomActivity.class);
					i.putExtra("tid", bean.getGroupId());
					i.putExtra("subject", bean.getMsgFrom());
				} else {
					MobclickAgent.onEvent(getActivity(),
							"msg_showPrivateMsg", "fromMyMsg");
					i = new Intent(getActivity(), MessageDetailActivity.class);
					i.putExtra("message", bean);
				}
				startActivity(i);

			}
		});
		// Adding a footer before setAdapter makes the ListView wrap the adapter so onLoaded can
		// add and remove the footer later; it stays removed until a full page arrives.
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		listView.removeFooterView(moreView);
		return returnView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops new-message notices while the fragment is paused; onResume registers it again.
		GlobalContext.getInstance().removeNotificationCenter(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalContext.getInstance().addNotificationCenter(this);

		registerCallbacks();

		// Removes the status-bar notification with this id while the list is on screen.
		notificationManager.cancel(R.integer.pull_message_id);

		// onLoaded appends when not refreshing, so the list is emptied first to avoid duplicate
		// rows on resume, and shown again from page 1, which also holds the chat-room rows.
		if (adapter != null) {
			adapter.clear();
		}
		page = 1;
		processor.loadFromDb(page, pageSize);
	}
}
