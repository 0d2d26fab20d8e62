package cn.zaldanix.hd.utils;

import android.util.Log;

/**
 * Logs the place it is called from (method, file and line of the caller) under the caller's class
 * name, at the level the method's name says.
 */
public class LogAbout {

	private static StackTraceElement caller() {
		return new Throwable().getStackTrace()[2];
	}

	private static String tag(StackTraceElement e) {
		String name = e.getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static String where(StackTraceElement e) {
		return e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
	}

	public static String getTag() {
		return tag(caller());
	}

	public static void log() {
		StackTraceElement e = caller();
		Log.d(tag(e), where(e));
	}

	public static void trace() {
		StackTraceElement e = caller();
		Log.v(tag(e), where(e));
	}

	public static void debug() {
		StackTraceElement e = caller();
		Log.d(tag(e), where(e));
	}

	public static void info() {
		StackTraceElement e = caller();
		Log.i(tag(e), where(e));
	}

	public static void error() {
		StackTraceElement e = caller();
		Log.e(tag(e), where(e));
	}
}
