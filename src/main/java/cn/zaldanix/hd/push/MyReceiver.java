/*
 * Receives the push-message broadcasts MQTTService sends and passes the "push_message" string to
 * the NotificationCenter singleton, after giving it this broadcast's context.
 */
package cn.zaldanix.hd.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.zaldanix.hd.notification.NotificationCenter;

/**
 * MyReceiver 用来接收 Push Message
 */
public class MyReceiver extends BroadcastReceiver {

	private Context context;
	private NotificationCenter notificationCenter;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.d("MyReceiver", ">>> Receive intent: \r\n" + intent);
		// Any other action is ignored.
		if ("cn.zaldanix.hd.puhs.PushService.MESSAGE".equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Null if the extra is absent; the value is passed on as it is.
				String messageString = extras
						.getString("push_message");
				Log.i("MyReceiver", "onMessage: " + messageString);

				notificationCenter = NotificationCenter.getInstance();
				notificationCenter.setContext(context);
				notificationCenter.handlePushMessage(messageString);
			}
		}
	}

}
