package cn.zaldanix.hd.utils;

import android.util.Log;

/**
 * Logs the place it is called from (method, file and line of the caller), or the message it is
 * given, under the caller's class name, at the level the method's name says.
 */
public class LogAbout {

	/** The caller of the LogAbout method that called this. */
	private static StackTraceElement caller() {
		return new Throwable().getStackTrace()[2];
	}

	private static String tag(StackTraceElement e) {
		String name = e.getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static void print(int priority, StackTraceElement e) {
		Log.println(priority, tag(e), e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")");
	}

	public static String getTag() {
		return tag(caller());
	}

	public static void log() {
		print(Log.DEBUG, caller());
	}

	public static void trace() {
		print(Log.VERBOSE, caller());
	}

	public static void debug() {
		print(Log.DEBUG, caller());
	}

	public static void debug(String message) {
		Log.d(tag(caller()), message);
	}

	public static void info() {
		print(Log.INFO, caller());
	}

	public static void error() {
		print(Log.ERROR, caller());
	}
}
