/*
 * Stand-in for the Munion SDK's copy of Volley's HttpClientStack
 * (com.taobao.munion.base.volley.toolbox.HttpClientStack), used below API level 9 only.
 */
package com.taobao.munion.base.volley.toolbox;

import android.net.http.AndroidHttpClient;

public class HttpClientStack implements HttpStack {

	public HttpClientStack(AndroidHttpClient client) {
	}
}
