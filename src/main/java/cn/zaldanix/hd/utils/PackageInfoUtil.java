package cn.zaldanix.hd.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfoUtil {

	/**
	 * The channel this build is published on; the same one HttpUtils sends as Client-Channel.
	 */
	public static String getChannelName() {
		return "acme";
	}

	/**
	 * The installed versionCode, or -1 when it can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
