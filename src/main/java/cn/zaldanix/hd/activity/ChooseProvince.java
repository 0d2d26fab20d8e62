/*
 * Builds Prov entries from two parallel string arrays, sorts them with HotProvLevelComparator and
 * shows only their names. The list position tapped indexes the sorted list directly, so each shown
 * name stays paired with its own value. Both preferences are written before the activity finishes
 * with RESULT_OK.
 */
package cn.zaldanix.hd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.utils.HotProvLevelComparator;
import cn.zaldanix.hd.views.Prov;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the provinces by pinyin; a tap saves the pick as "province" (its name, sent as startpro)
 * and "province_value", then closes.
 */
public class ChooseProvince extends BaseSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title)).setText("选择省份");
		setContentView(R.layout.messagelist);
		String[] names = getResources().getStringArray(R.array.province_name);
		String[] values = getResources().getStringArray(R.array.province_value);
		final List<Prov> provinces = new ArrayList<Prov>();
		// names and values are read as parallel arrays, so values must be at least as long as
		// names or values[i] throws.
		for (int i = 0; i < names.length; i++) {
			provinces.add(new Prov(names[i], values[i], values[i]));
		}
		Collections.sort(provinces, new HotProvLevelComparator());
		// shown is built after sorting, so row i of the list is the same Prov as provinces.get(i);
		// the click handler depends on this.
		List<String> shown = new ArrayList<String>();
		for (Prov prov : provinces) {
			shown.add(prov.getName());
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shown));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name and the value are saved as two separate preferences, in this order.
				MySharedPreferences.putStringPref(ChooseProvince.this, "province", provinces.get(position).getName());
				MySharedPreferences.putStringPref(ChooseProvince.this, "province_value", provinces.get(position).provinceValue);
				// The pick travels only through the preferences; the result carries no Intent
				// data.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
