/*
 * Stand-in for the Munion SDK's logger (com.taobao.munion.base.Log): writes to android.util.Log
 * under the tag "Munion".
 */
package com.taobao.munion.base;

public final class Log {

	private static final String TAG = "Munion";

	private Log() {
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(Throwable t, String msg) {
		android.util.Log.e(TAG, msg, t);
	}

	public static void wtf(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void wtf(String format, Object... args) {
		android.util.Log.e(TAG, String.format(format, args));
	}
}
