/*
 * Stand-in for the Munion SDK's copy of Volley's Request (com.taobao.munion.base.volley.Request):
 * a URL, the parse and deliver hooks the queue calls, and the error listener.
 */
package com.taobao.munion.base.volley;

import com.taobao.munion.base.http.HttpError;
import com.taobao.munion.base.http.HttpResponse;
import com.taobao.munion.base.http.HttpResult;

public abstract class Request<T> {

	private final String url;
	private final HttpResult.ErrorListener errorListener;

	protected Request(int method, String url, HttpResult.ErrorListener errorListener) {
		this.url = url;
		this.errorListener = errorListener;
	}

	public String getUrl() {
		return url;
	}

	protected abstract HttpResult<T> parseNetworkResponse(HttpResponse response);

	protected abstract void deliverResponse(T response);

	void deliverError(HttpError error) {
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
	}
}
