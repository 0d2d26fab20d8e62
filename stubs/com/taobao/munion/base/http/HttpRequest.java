/*
 * Stand-in for the Munion SDK's request (com.taobao.munion.base.http.HttpRequest), the base of
 * the in-tree MunionRequest; a volley Request, so MunionVolley can queue it.
 */
package com.taobao.munion.base.http;

import com.taobao.munion.base.volley.Request;

import java.util.Collections;
import java.util.Map;

public abstract class HttpRequest<T> extends Request<T> {

	public HttpRequest(int method, String url, HttpResult.ErrorListener listener) {
		super(method, url, listener);
	}

	public Map<String, String> getHeaders() throws AuthFailureException {
		return Collections.emptyMap();
	}

	public String getBodyContentType() {
		return null;
	}

	public byte[] getBody() {
		return null;
	}

	public String getPostBodyContentType() {
		return null;
	}

	public byte[] getPostBody() {
		return null;
	}
}
