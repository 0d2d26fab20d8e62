/*
 * Plain stand-in for Umeng Analytics' MobclickAgent (an outside analytics service that is not
 * rebuilt here): sessions, events and errors are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onError(Context context) {
	}
}
