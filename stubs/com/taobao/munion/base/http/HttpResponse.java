/*
 * Stand-in for the Munion SDK's network response (com.taobao.munion.base.http.HttpResponse,
 * Volley's NetworkResponse renamed): status, body and headers.
 */
package com.taobao.munion.base.http;

import java.util.Map;

public class HttpResponse {

	public final int statusCode;
	public final byte[] data;
	public final Map<String, String> headers;

	public HttpResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
