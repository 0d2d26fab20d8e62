/*
 * Sets the title, fetches the user's current event into a banner, and builds three tabs over a
 * ViewPager, one MyEventPage subclass per status. Each subclass only fixes status in its
 * constructor. MyEventPage at once shows the events stored for its status, then fetches them from
 * the network, replaces the stored set for that status and redraws. The banner stays hidden unless
 * a current event with a nonzero tid arrives.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.EventDetailActivity;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.processor.MyEventProcessor;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.support.database.manage.EventManager;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.views.HDMyBagExpandableAdapter;
import cn.zaldanix.hd.views.TabsAdapter;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动：当前活动，以及进行中、即将开始、参加过三页，每页按月分组
 */
public class MyEventFragmentMain extends BaseSherlockFrgmInMain {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_event_main, container, false);
		((TextView) getSherlockActivity().getSupportActionBar().getCustomView().findViewById(android.R.id.title))
				.setText("我的活动");
		// 当前活动按会话识别用户
		HttpUtils.setSession(GlobalContext.getCurrentUser());
		final TextView currentView = (TextView) view.findViewById(R.id.tv_current_event);
		MyEventProcessor processor = MyEventProcessor.getInstance();
		// The activity and the listener are set on the processor before fetchCurrentEvent starts.
		processor.setActivity(getActivity());
		processor.setEventListener(new MyEventProcessor.IMyEventGetCurrentEvent() {
			@Override
			public void onLoaded(final Event event) {
				// A null event or tid 0 means there is no current event, and the banner keeps the
				// visibility its layout gives it.
				if (event == null || event.getTid() == 0) {
					return;
				}
				currentView.setText("当前活动：" + event.getTitle() + "（领队：" + event.getLeaderName() + "）");
				currentView.setVisibility(View.VISIBLE);
				currentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The Event is passed whole as the "event" extra, so Event must be
						// Serializable or Parcelable.
						startActivity(new Intent(getActivity(), EventDetailActivity.class).putExtra("event", event));
					}
				});
			}

			@Override
			public void onFinished() {
			}
		});
		processor.fetchCurrentEvent();

		TabHost tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup() before any tabs are added.
		tabHost.setup();
		TabsAdapter tabsAdapter = new TabsAdapter(this, tabHost, (ViewPager) view.findViewById(R.id.vp_my_events));
		// Tabs are added in display order: in progress, upcoming, participated.
		tabsAdapter.addTab(tabHost.newTabSpec("ontheway").setIndicator("进行中"), OnTheWay.class);
		tabsAdapter.addTab(tabHost.newTabSpec("upcoming").setIndicator("即将开始"), Upcoming.class);
		tabsAdapter.addTab(tabHost.newTabSpec("participated").setIndicator("参加过"), Participated.class);
		tabsAdapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * These are public static classes with no-argument constructors, so the framework can
	 * re-create them; each constructor only fixes the status.
	 */
	public static class OnTheWay extends MyEventPage {
		public OnTheWay() {
			status = Event.MY_EVENT_STATUT.ontheway;
		}
	}

	public static class Upcoming extends MyEventPage {
		public Upcoming() {
			status = Event.MY_EVENT_STATUT.upcoming;
		}
	}

	public static class Participated extends MyEventPage {
		public Participated() {
			status = Event.MY_EVENT_STATUT.participated;
		}
	}

	/**
	 * 一种状态的活动：先显示本地保存的，再从网络取，存入本地（isMine=1）后显示
	 */
	public static class MyEventPage extends Fragment implements ExpandableListView.OnChildClickListener {
		/**
		 * This must be set by a subclass constructor before onCreateView, because it selects both
		 * the stored events and the request type.
		 */
		Event.MY_EVENT_STATUT status;
		private ExpandableListView listView;
		private HDMyBagExpandableAdapter adapter;
		// async-http 只弱引用回调，页面在时保留它
		private HDJsonHttpResponseHandler handler;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.my_event_page, container, false);
			listView = (ExpandableListView) view.findViewById(R.id.lv_my_events);
			listView.setEmptyView(view.findViewById(R.id.tv_my_events_empty));
			adapter = new HDMyBagExpandableAdapter(getActivity(), new ArrayList<Event>());
			listView.setAdapter(adapter);
			listView.setOnChildClickListener(this);
			// Stored rows come first, so the list is filled before the network reply replaces it.
			showEvents();
			loadEvents();
			return view;
		}

		private void showEvents() {
			// The adapter is cleared before rows are added, so a redraw after a fetch does not
			// duplicate them.
			adapter.clear();
			adapter.addEvents(EventManager.getMyEvents(status));
			adapter.notifyDataSetChanged();
			// Every group is expanded after each redraw.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}

		private void loadEvents() {
			RequestParams params = new RequestParams();
			params.put("type", status.toString());
			params.put("uid", "" + GlobalContext.getCurrentUser().getUid());
			params.put("hash", "");
			HttpUtils.get("http://events-api.example/index.php/eventv2/myeventv2", params,
					handler = new HDJsonHttpResponseHandler(getActivity()) {
						@Override
						public void handleResponse(Response rsp) {
							super.handleResponse(rsp);
							if (!rsp.isSuccess()) {
								IOSUtils.showToastOnUiThread(getActivity(), rsp.getErrorMsg());
								return;
							}
							Object[] objs = JsonUtils.parseMyEvents(rsp.getData());
							// objs[2] holds the event list. The reply is dropped if that list is
							// missing or the page has left its activity, since getActivity() is
							// needed below.
							if (objs == null || objs[2] == null || getActivity() == null) {
								return;
							}
							List<Event> events = (List<Event>) objs[2];
							for (Event event : events) {
								// Each fetched event is marked as the user's own before it is
								// saved.
								event.setIsMine(1);
							}
							// Deleting and then saving replaces this status's stored events
							// wholesale, so events gone from the server disappear locally too.
							EventManager.deleteMyEvents(status);
							EventManager.saveMyEvents(events, status);
							// Room tags for the fetched events are passed to PushServcieManager.
							PushServcieManager.addRoomTags(getActivity(), events);
							showEvents();
						}
					});
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			startActivity(new Intent(getActivity(), EventDetailActivity.class).putExtra("event",
					adapter.getEvent(groupPosition, childPosition)));
			// Returning true marks the click as handled.
			return true;
		}
	}
}
