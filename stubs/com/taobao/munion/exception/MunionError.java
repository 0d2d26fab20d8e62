/*
 * Stand-in for the Munion SDK's coded ad error (com.taobao.munion.exception.MunionError): the
 * server's or the transport's code and message.
 */
package com.taobao.munion.exception;

public class MunionError extends AdException {

	private final int code;

	public MunionError(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
