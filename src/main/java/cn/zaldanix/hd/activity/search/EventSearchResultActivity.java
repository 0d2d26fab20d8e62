/*
 * Loads event search results one page at a time into a list, and opens the detail of a tapped
 * event. onCreate reads the SearchFilter from the intent and adds a footer "more" view. Clicking
 * the footer raises the filter's page and calls search again. onCreate then runs the first search.
 * Each answer appends its page to the shared events list that backs the adapter. The footer stays
 * until a page comes back shorter than the filter's page size, so paging relies on the filter's
 * page and page size.
 */
package cn.zaldanix.hd.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.EventDetailActivity;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.views.EventSearchResultAdapter;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The events the search page's filter finds (the query in sortWay; timeRange "1" searches leader
 * names, anything else titles), a page at a time; a row opens the event.
 */
public class EventSearchResultActivity extends BaseSherlockFragmentActivity {
	/**
	 * Holds the query, search type, page and page size. The footer click changes its page in
	 * place, so each search asks for the page after the last one.
	 */
	private SearchFilter searchFilter;
	private final List<Event> events = new ArrayList<Event>();
	private EventSearchResultAdapter adapter;
	private ListView listView;
	private View moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title)).setText(R.string.result_search);
		setContentView(R.layout.messagelist);
		searchFilter = (SearchFilter) getIntent().getSerializableExtra("searchFilter");
		listView = (ListView) findViewById(R.id.listview);
		moreView = getLayoutInflater().inflate(R.layout.listview_more, null);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFilter.setPage(searchFilter.getPage() + 1);
				search();
			}
		});
		// The footer is added as not selectable, so tapping it never reaches the item click
		// listener below. Only its own click listener loads more.
		listView.addFooterView(moreView, null, false);
		adapter = new EventSearchResultAdapter(this, events);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(EventSearchResultActivity.this, "sr_showEventDetail", "searchResult");
				// No header views are added, so the list position equals the index into events.
				startActivity(new Intent(EventSearchResultActivity.this, EventDetailActivity.class)
						.putExtra("event", adapter.getEvent(position)));
			}
		});
		search();
	}

	/** Asks for the filter's page and appends it; a short page ends the paging. */
	final void search() {
		RequestParams params = new RequestParams();
		params.put("keyword", searchFilter.getSortWay());
		params.put("type", searchFilter.getTimeRange());
		params.put("page", String.valueOf(searchFilter.getPage()));
		params.put("pagesize", String.valueOf(searchFilter.getPageSize()));
		HttpUtils.get("http://api.outdoor.example/index.php/event/search", params,
				new HDJsonHttpResponseHandler(this) {
					@SuppressWarnings("unchecked")
					@Override
					public void handleResponse(Response response) {
						super.handleResponse(response);
						if (!response.isSuccess()) {
							IOSUtils.showToastOnUiThread(EventSearchResultActivity.this, response.getErrorMsg());
							return;
						}
						// The third element of the parsed array is taken as this page's events.
						// The cast to a list is unchecked.
						List<Event> page = (List<Event>) JsonUtils.parseHashedEventList(response.getData().toString())[2];
						events.addAll(page);
						adapter.notifyDataSetChanged();
						// Example: with a page size of 10, a page of 7 events removes the footer.
						// A full page of 10 keeps it, and a later empty page then removes it.
						if (page.size() < searchFilter.getPageSize()) {
							listView.removeFooterView(moreView);
						}
						// This checks the whole accumulated list, so the not-found toast appears
						// only while no page has returned anything.
						if (events.isEmpty()) {
							IOSUtils.showToastOnUiThread(EventSearchResultActivity.this, "没有找到");
						}
					}
				});
	}
}
