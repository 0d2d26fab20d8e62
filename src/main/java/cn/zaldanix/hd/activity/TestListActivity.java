/*
 * Lists a fixed set of numeric id strings and opens EventDetailActivity for the tapped one,
 * passing type DETAIL and the id as both title and content. The click handler indexes a fresh
 * getTestIds array by list position. This matches the row because the adapter was built from the
 * same values in the same order.
 */
package cn.zaldanix.hd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.R;

public class TestListActivity extends BaseSherlockActivity {
	private ListView listView;

	/**
	 * Builds a new array on each call, so changing one caller's copy does not affect the adapter
	 * or the click lookups.
	 */
	static String[] getTestIds() {
		return new String[] { "2000348", "2000347", "2000340", "2000338",
				"2000329", "2000328", "2000327", "2000319", "2000318",
				"2000317", "2000316", "2000315", "2000303", "2000302",
				"2000300", "2000440", "2000489", "1040379" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlist_layout);

		TextView tv = (TextView) getSupportActionBar().getCustomView()
				.findViewById(android.R.id.title);
		tv.setText(R.string.result_search);

		listView = (ListView) findViewById(R.id.testlist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, getTestIds());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(TestListActivity.this,
						EventDetailActivity.class);
				intent.putExtra("type", "DETAIL");
				intent.putExtra("title", getTestIds()[position]);
				intent.putExtra("content", getTestIds()[position]);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
