/*
 * Stand-in for the Munion SDK's parse result (com.taobao.munion.base.http.HttpResult, Volley's
 * Response renamed): the parsed value or the error, and the listener types.
 */
package com.taobao.munion.base.http;

public class HttpResult<T> {

	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(HttpError error);
	}

	public final T result;
	public final HttpError error;

	private HttpResult(T result, HttpError error) {
		this.result = result;
		this.error = error;
	}

	public static <T> HttpResult<T> success(T result, Object cacheEntry) {
		return new HttpResult<T>(result, null);
	}

	public static <T> HttpResult<T> error(HttpError error) {
		return new HttpResult<T>(null, error);
	}
}
