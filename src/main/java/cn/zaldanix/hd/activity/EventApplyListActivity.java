/*
 * Fetches the sign-up list for the event in the tid extra and, on success, gives the list an
 * EventApplyListAdapter over the parsed users. On failure it only shows the server's error, and
 * the list stays without an adapter.
 */
package cn.zaldanix.hd.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.views.EventApplyListAdapter;

import com.loopj.android.http.RequestParams;

/**
 * @category 报名名单：领队、副领队和已报名的人
 */
public class EventApplyListActivity extends BaseSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title)).setText("报名名单");
		setContentView(R.layout.event_apply_list);
		final ListView listView = (ListView) findViewById(R.id.apply_list);
		RequestParams params = new RequestParams();
		// A missing extra becomes tid 0, and the request is still sent.
		params.put("tid", "" + getIntent().getLongExtra("tid", 0));
		HttpUtils.get("http://eventapi.example/index.php/event/applylist", params, new HDJsonHttpResponseHandler(this) {
			@Override
			public void handleResponse(Response rsp) {
				super.handleResponse(rsp);
				if (rsp.isSuccess()) {
					// The adapter is created only when the reply arrives, so the list is blank
					// until then.
					listView.setAdapter(new EventApplyListAdapter(EventApplyListActivity.this,
							JsonUtils.parseApplyUsers(rsp.getData())));
				} else {
					IOSUtils.showToastOnUiThread(EventApplyListActivity.this, rsp.getErrorMsg());
				}
			}
		});
	}
}
