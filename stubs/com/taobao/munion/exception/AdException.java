/*
 * Stand-in for the Munion SDK's ad error (com.taobao.munion.exception.AdException), which
 * AdCallback.onErrorResponse receives.
 */
package com.taobao.munion.exception;

public class AdException extends Exception {

	public AdException(String message) {
		super(message);
	}
}
