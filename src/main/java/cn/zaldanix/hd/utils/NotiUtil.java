/*
 * Posts a notification with the given title and text, with sound and a single alert, that opens
 * MainActivity when tapped.
 */
package cn.zaldanix.hd.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.MainActivity;

public class NotiUtil {

	/**
	 * show the notification
	 * 
	 * @param context
	 * @param title
	 * @param content
	 *            in it
	 */
	public static void showNotification(Context context, String title,
			String content) {

		Intent i = new Intent(context, MainActivity.class);

		// Request code 0 with no flags returns any existing matching PendingIntent unchanged.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(title).setContentText(content)
				.setTicker("您有新的通知")
				.setSmallIcon(R.drawable.ic_launcher)
				.setLights(4, 3, 2).setContentIntent(pi).build();
		// These flags are added to the object that build() already produced.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;// 只提醒一次
		notification.defaults |= Notification.DEFAULT_SOUND;

		// The id is always 1988, so each call replaces the previous notification instead of adding
		// another.
		nm.notify(666 + 1322, notification);
	}
}
