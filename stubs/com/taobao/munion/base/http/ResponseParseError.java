/*
 * Stand-in for the Munion SDK's parse error (com.taobao.munion.base.http.ResponseParseError):
 * a response body that could not be read.
 */
package com.taobao.munion.base.http;

public class ResponseParseError extends HttpError {

	public ResponseParseError(Throwable cause) {
		super(cause);
	}
}
