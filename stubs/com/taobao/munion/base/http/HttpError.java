/*
 * Stand-in for the Munion SDK's request error (com.taobao.munion.base.http.HttpError, Volley's
 * VolleyError renamed): the network response when there was one.
 */
package com.taobao.munion.base.http;

public class HttpError extends Exception {

	public final HttpResponse networkResponse;

	public HttpError(HttpResponse response) {
		networkResponse = response;
	}

	public HttpError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
