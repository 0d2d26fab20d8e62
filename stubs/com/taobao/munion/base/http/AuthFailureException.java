/*
 * Stand-in for the Munion SDK's auth error (com.taobao.munion.base.http.AuthFailureException),
 * which a request's getHeaders may throw.
 */
package com.taobao.munion.base.http;

public class AuthFailureException extends HttpError {

	public AuthFailureException(Throwable cause) {
		super(cause);
	}
}
