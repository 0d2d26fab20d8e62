/*
 * Shows a paged list of hot events filtered by a nature type and a province, loading first from a
 * local cache and then from the network through HotEventProcessor. Cache results come back in
 * onEventsLoaded and network results in onResponse, and onFinished clears the busy indicators.
 * lastEventId is the paging cursor shared by every load path, and loadingMore decides whether the
 * next page is appended or replaces the list. Each successful network response stamps lastSaveTime
 * and saves the list to the cache, and onCreateView uses that stamp to choose cache or network for
 * the first load.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragment;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.ChooseProvince;
import cn.zaldanix.hd.activity.EventDetailActivity;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.processor.HotEventProcessor;
import cn.zaldanix.hd.support.database.manage.EventManager;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.utils.LogAbout;
import cn.zaldanix.hd.views.HotEventAdapter;
import cn.zaldanix.hd.widget.RefreshableListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")

public class HotEventFragment extends BaseSherlockFragment
		implements
			View.OnClickListener, HotEventProcessor.IHotEventProcessor, ActionBar.OnNavigationListener {
	/**
	 * Keyed by the natureType values; filled in onCreateView. Being static, it is shared by every
	 * instance.
	 */
	public static final Map<Integer, String> natureNames = new HashMap<Integer, String>();
	RefreshableListView listView;
	HotEventAdapter adapter;
	/**
	 * The same list instance is handed to HotEventAdapter, so changes here followed by
	 * notifyDataSetChanged show in the list.
	 */
	List<Event> events;
	/**
	 * Footer holding hintView and progressBar. It stays attached to the list only while the last
	 * page came back full.
	 */
	View moreView;
	ProgressBar progressBar;
	TextView hintView;
	private HotEventProcessor processor;
	private ArrayAdapter<CharSequence> navAdapter;
	private final int pageSize = 20;
	/**
	 * The nature type (1 to 4) set by loadByType; getNatureParam switches on it.
	 */
	public int natureType = 1;
	String lastEventId = "";
	private MenuItem refreshItem;
	private MenuItem provinceItem;
	private String province = "";
	/**
	 * Set by a footer click so that the next appendEvents keeps the rows already shown.
	 */
	boolean loadingMore = false;
	/**
	 * Starts true so that the first navigation callback is swallowed.
	 */
	boolean skipNavigation = true;
	/**
	 * True only during a pull-to-refresh, so resetLoadingState calls onRefreshComplete only in
	 * that case.
	 */
	boolean loading;
	/**
	 * An empty cache falls back to the network once for each cache load; loadByType re-arms it
	 * for each type chosen. An empty result once the fallback is spent clears the cache instead.
	 */
	private boolean retryEmpty = true;

	/**
	 * Restarts paging for the chosen type and asks for cached events of that nature; the answer
	 * arrives in onEventsLoaded. refreshItem is used without a null check, so the options menu
	 * must already exist.
	 */
	private void loadByType(final int type) {
		lastEventId = "";
		natureType = type;
		retryEmpty = true;
		refreshItem.setActionView(R.layout.indeterminate_progress_action);
		processor.loadCachedEvents(getNatureParam());
	}

	/**
	 * Network request with the current cursor, nature and province. refreshItem can still be null
	 * here when onCreateView calls this before the menu is built.
	 */
	final void loadEvents() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.indeterminate_progress_action);
		processor.loadHotEvents(lastEventId, getNatureParam(), province);
	}

	/**
	 * Unless loadingMore is set, the new page replaces the list: the list is cleared and scrolled
	 * to the top before appending. loadingMore holds for this one page only.
	 */
	private void appendEvents(final List<Event> newEvents) {
		if (!loadingMore) {
			events.clear();
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(0);
		}
		loadingMore = false;
		if (newEvents.size() == 0) {
			IOSUtils.showToastOnUiThread(getActivity(), "\u6ca1\u6709\u627e\u5230");
		}
		if (newEvents != null) {
			events.addAll(newEvents);
			adapter.notifyDataSetChanged();
		}
		// Footer changes are posted to the UI thread and are skipped when the fragment has no
		// activity.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (events.size() > 0) {
						listView.setVisibility(View.VISIBLE);
					}

					// a page shorter than pageSize means there is nothing more to load
					if (newEvents.size() == 0 || newEvents.size() < pageSize) {
						moreView.setOnClickListener(null);
						hintView.setText("\u65e0\u66f4\u591a\u6d3b\u52a8");
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(moreView);
							listView.removeFooterView(moreView);
						}

					} else if (newEvents.size() >= pageSize) {
						moreView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								progressBar.setVisibility(View.VISIBLE);
								hintView.setText("\u52a0\u8f7d\u4e2d");
								moreView.setOnClickListener(null);
								loadingMore = true;
								loadEvents();
							}
						});
						hintView.setText("\u52a0\u8f7d\u66f4\u591a");
						// Attaches the footer only when it is not already attached, so repeated
						// full pages add it once.
						if (listView.getFooterViewsCount() <= 0)
							listView.addFooterView(moreView);
					}
				}
			});
		}
	}

	/**
	 * Maps natureType to the request parameter. For example, type 3 gives "AA", and type 1 or any
	 * unknown value gives "".
	 */
	private String getNatureParam() {
		switch (natureType) {
			case 2 :
				return "commercial";
			case 3 :
				return "AA";
			case 4 :
				return "19";
			default :
				return "";
		}
	}

	/**
	 * Ends every kind of busy state together: pull-to-refresh, the menu spinner and the footer
	 * progress bar.
	 */
	private void resetLoadingState() {
		if (loading)
			listView.onRefreshComplete();
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressBar.setVisibility(View.GONE);
		loading = false;
	}

	@Override
	public final void onFinished() {
		resetLoadingState();
	}

	@Override
	public final void onResponse(final Response response) {
		LogAbout.log();

		if (response.isSuccess()) {
			MySharedPreferences.getEditor(getActivity())
					.putLong("lastSaveTime", System.currentTimeMillis())
					.commit();
			final String result = response.getData().toString();
			Object[] data = JsonUtils.parseHashedEventList(result);
			lastEventId = Long.toString((Long) data[0]);
			appendEvents((List<Event>) data[2]);
		} else {
			IOSUtils.showToastOnUiThread(getActivity(), response.getErrorMsg());
		}

		processor.saveEvents(events);
	}

	@Override
	public final void onEventsLoaded(final List<Event> events) {
		if (events.size() > 0) {
			lastEventId = "" + events.get(events.size() - 1).getTid();
			appendEvents(events);
			resetLoadingState();
		} else if (retryEmpty) {
			// nothing cached, load from the network once
			LogAbout.log();
			retryEmpty = false;
			loadEvents();
		} else {
			EventManager.deleteCachedEvents();
			appendEvents(new ArrayList<Event>());
			resetLoadingState();
			IOSUtils.showToastOnUiThread(getActivity(), "\u6ca1\u6709\u627e\u5230");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1999 :
				if (!province.equals(MySharedPreferences
						.getStringPref(getActivity(), "province"))) {
					provinceItem.setTitle(MySharedPreferences.getStringPref(
							getActivity(), "province"));
					province = MySharedPreferences.getStringPref(
							getActivity(), "province");
					loadingMore = false;
					lastEventId = "";
					loadEvents();
				}
				break;

			default :
				break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
		provinceItem = menu.findItem(R.id.menu_province);
		provinceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MobclickAgent
						.onEvent(getActivity(), "h_changeLocation", "hotEvent");
				startActivityForResult(new Intent(getActivity(),
						ChooseProvince.class),
						1999);
				return false;
			}
		});
		province = MySharedPreferences.getStringPref(getActivity(), "province");
		if (!TextUtils.isEmpty(province)) {
			provinceItem.setTitle(province);
		}
		refreshItem = menu.findItem(R.id.menu_refresh);
		refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				item.setActionView(R.layout.indeterminate_progress_action);
				loadingMore = false;
				// A menu refresh restarts paging with cursor "0", while pull-to-refresh, type
				// changes and province changes use "".
				lastEventId = "0";
				loadEvents();
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
				.withLocationServiceEnabled(true).start(getActivity());
		final View contentView = inflater.inflate(R.layout.hotevent_list, null);

		// Keys match the nature type values 1 to 4. The map is static and refilled on each view
		// creation; put overwrites, so no duplicates build up.
		natureNames.put(1, "\u5168\u90e8\u6d3b\u52a8");
		natureNames.put(2, "\u70ed\u95e8\u81ea\u7531\u7ed3\u4f34");
		natureNames.put(3, "\u70ed\u95e8AA\u6d3b\u52a8");
		natureNames.put(4, "\u70ed\u95e8\u6ed1\u96ea\u6d3b");

		LayoutInflater activityInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreView = activityInflater.inflate(R.layout.listview_more, null);
		hintView = (TextView) moreView.findViewById(R.id.hint_info);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBarMore);

		listView = (RefreshableListView) contentView
				.findViewById(R.id.listview);
		events = new ArrayList<Event>();
		adapter = new HotEventAdapter(getActivity(), events);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public final void onRefresh() {
				loadingMore = false;
				lastEventId = "";
				loading = true;
				loadEvents();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(getActivity(), "sr_showEventDetail",
						"hotEvent");
				Intent intent = new Intent(getActivity(),
						EventDetailActivity.class);
				Event tempEvent = adapter.getEvent(position);
				intent.putExtra("event", tempEvent);
				startActivity(intent);
			}
		});

		navAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.event_nature, R.layout.hot_event_spinner_item);
		navAdapter
				.setDropDownViewResource(R.layout.hot_event_spinner_dropdown_item);
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowTitleEnabled(false);
		getSherlockActivity().getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		getSherlockActivity().getSupportActionBar()
				.setListNavigationCallbacks(navAdapter, this);

		processor = HotEventProcessor.getInstance();
		processor.setActivity(getActivity());
		// Processor callbacks (onResponse, onFinished, onEventsLoaded) now go to this fragment.
		processor.setListener(this);

		// The first load goes to the saved province; the menu shows it once it is created.
		province = MySharedPreferences.getStringPref(getActivity(), "province");
		long lastSaveTime = MySharedPreferences
				.getPrefs(getActivity())
				.getLong("lastSaveTime", 0);
		if (lastSaveTime != 0) {
			// Elapsed whole hours. For example, 90 minutes gives 1 (cache), 3 hours gives 3
			// (network), and 25 hours gives 25 (network).
			long calHours = (int) ((System.currentTimeMillis() - lastSaveTime) / (1000 * 60 * 60));
			LogAbout.log();
			GlobalContext.isLoggedIn();
			LogAbout.log();
			// use the local cache when it is recent and the user is logged in
			if (calHours <= 1 && GlobalContext.isLoggedIn()) {
				LogAbout.log();
				processor.loadCachedEvents(getNatureParam());
			} else {
				LogAbout.log();
				loadEvents();
			}
		} else {
			LogAbout.log();
			processor.loadCachedEvents(getNatureParam());
		}
		return contentView;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// the first callback comes from setting up the list navigation
		if (skipNavigation) {
			skipNavigation = false;
			return false;
		}
		loadingMore = false;
		switch (itemPosition) {
			case 0 :
				loadByType(1);
				MobclickAgent.onEvent(getActivity(), "h_changeViewType", "all");
				break;
			case 1 :
				loadByType(2);
				MobclickAgent.onEvent(getActivity(), "h_changeViewType",
						"commercial");
				break;
			case 2 :
				loadByType(3);
				MobclickAgent.onEvent(getActivity(), "h_changeViewType", "AA");
				break;
			default :
				break;
		}
		return false;
	}
	

}
