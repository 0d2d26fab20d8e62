/*
 * Lists the events a banner points at. The "content" extra goes unchanged as the tids parameter,
 * the parsed events fill the adapter under the "title" extra, and a tapped row opens
 * EventDetailActivity with its Event.
 */
package cn.zaldanix.hd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.views.HotEventAdapter;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A home banner of type LIST: the events whose tids "content" names (comma-separated), titled
 * "title"; a row opens the event.
 */
public class ViewPagerListActivity extends BaseSherlockActivity {
	private HotEventAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
		titleView.setText(getIntent().getStringExtra("title"));
		setContentView(R.layout.messagelist);
		ListView listView = (ListView) findViewById(R.id.listview);
		// The adapter starts empty and is filled in place when the response arrives, so the list
		// stays empty until then or on failure.
		adapter = new HotEventAdapter(this, new ArrayList<Event>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position goes straight to getEvent; the list has no header view, so list
				// positions and adapter positions match.
				startActivity(new Intent(ViewPagerListActivity.this, EventDetailActivity.class)
						.putExtra("event", adapter.getEvent(position)));
			}
		});

		RequestParams params = new RequestParams();
		params.put("tids", getIntent().getStringExtra("content"));
		HttpUtils.get("http://huodongapi.hiking.example/index.php/event/list", params,
				new HDJsonHttpResponseHandler(this) {
					@SuppressWarnings("unchecked")
					@Override
					public void handleResponse(Response response) {
						super.handleResponse(response);
						if (response.isSuccess()) {
							// The parser returns an array whose third slot holds the event list;
							// only that slot is used here.
							Object[] result = JsonUtils.parseHashedEventList(response.getData().toString());
							// A null result or an empty third slot leaves the list as it was.
							if (result != null && result[2] != null) {
								adapter.setEvents((List<Event>) result[2]);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}
}
