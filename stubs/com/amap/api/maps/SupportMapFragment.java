/*
 * Stand-in for the AMap map SDK's SupportMapFragment (com.amap.api.maps). The map renderer is not
 * rebuilt: this plain support-v4 Fragment, inflatable from a layout's <fragment> tag, holds one
 * AMap that keeps state, and shows a plain coloured view where the map would be.
 */
package com.amap.api.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final AMap map = new AMap();

	public AMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE6, 0xEE, 0xDD));
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		view.setText("地图");
		return view;
	}
}
