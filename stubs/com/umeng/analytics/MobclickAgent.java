/*
 * Plain stand-in for Umeng Analytics' MobclickAgent (an outside analytics service that is not
 * rebuilt here): events are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
	}
}
