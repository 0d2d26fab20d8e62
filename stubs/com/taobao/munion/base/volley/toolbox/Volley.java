/*
 * Stand-in for the Munion SDK's copy of Volley's factory
 * (com.taobao.munion.base.volley.toolbox.Volley): a started RequestQueue.
 */
package com.taobao.munion.base.volley.toolbox;

import android.content.Context;

import com.taobao.munion.base.volley.RequestQueue;

import java.io.File;

public final class Volley {

	private Volley() {
	}

	public static RequestQueue newRequestQueue(Context context) {
		RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}
