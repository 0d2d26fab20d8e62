/*
 * Reads the device id from TelephonyManager, shows short toasts posted to an activity's UI thread,
 * and reads the app's version name. The version name is an empty string when the package lookup
 * fails.
 */
package cn.zaldanix.hd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class IOSUtils {

	/**
	 * 获取手机imei
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// Needs the READ_PHONE_STATE permission and can return null, for example on devices
		// without telephony.
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static void showToastOnUiThread(final Activity activity,
			final String message) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike AlertUtil, this helper does not check the message for emptiness.
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		String versionName = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (versionName == null) ? "" : versionName;
	}
}
