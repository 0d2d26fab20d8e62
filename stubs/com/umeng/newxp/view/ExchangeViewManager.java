/*
 * Plain stand-in for Umeng's app-exchange wall (an outside ad service that is not rebuilt here):
 * it adds no ads to the views it is given.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

	public ExchangeViewManager(Context context, ExchangeDataService service) {
	}

	public void addView(ViewGroup container, ListView list) {
	}
}
