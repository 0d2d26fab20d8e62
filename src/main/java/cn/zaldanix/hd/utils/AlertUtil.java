/*
 * Shows long toasts, either directly on the calling thread or posted to an activity's UI thread;
 * both helpers do nothing for an empty message or a null target.
 */
package cn.zaldanix.hd.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class AlertUtil {

	public static void showToast(String tip, Context context) {
		if (!TextUtils.isEmpty(tip) && context != null) {
			Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void showToastOnUiThread(final String message,
			final boolean show, final Activity activity) {
		if (!TextUtils.isEmpty(message) && show && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}

}
