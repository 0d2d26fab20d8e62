/*
 * Starts the push service on this broadcast only if the start_pull_message preference is on and a
 * user is stored. getBooleanPref defaults to true, so a missing key counts as on.
 */
package cn.zaldanix.hd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zaldanix.hd.push.PushServcieManager;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean shouldStart = MySharedPreferences.getBooleanPref(context,
				"start_pull_message");
		if (shouldStart && MySharedPreferences.loadUser(context) != null)
			PushServcieManager.startPushService(context);
	}

}
