/*
 * Stand-in for the Munion SDK's checked exception (com.taobao.munion.exception.MunionException).
 */
package com.taobao.munion.exception;

public class MunionException extends Exception {

	public MunionException(String message) {
		super(message);
	}

	public static MunionException wrap(Exception e) {
		if (e instanceof MunionException) {
			return (MunionException) e;
		}
		MunionException wrapped = new MunionException(String.valueOf(e));
		wrapped.initCause(e);
		return wrapped;
	}
}
