/*
 * Stand-in for the Munion SDK's device facts (com.taobao.munion.base.AppUtils): the values the ad
 * request sends, read from the context where Android gives them plainly, "" where it does not
 * (device ids, MAC, operator); no location.
 */
package com.taobao.munion.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

	private final Context context;
	private PackageInfo info;

	public AppUtils(Context context) {
		this.context = context;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			info = new PackageInfo();
		}
	}

	public String getUtdid() {
		return "";
	}

	public String getAppPackageName() {
		return context.getPackageName();
	}

	public String getAppName() {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public String getAppVersionName() {
		return info.versionName;
	}

	public int getAppVersionCode() {
		return info.versionCode;
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getLocale() {
		return Locale.getDefault().toString();
	}

	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/** {type, subtype} of the active network, {"", ""} without one. */
	public String[] getNetworkInfo() {
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return net == null ? new String[] {"", ""} : new String[] {net.getTypeName(), net.getSubtypeName()};
	}

	public String getNetworkOperator() {
		return "";
	}

	public Location getLocation() {
		return null;
	}

	public String getMacAddress() {
		return "";
	}

	public String getResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public String getImei() {
		return "";
	}

	public float getPixelRatio() {
		return context.getResources().getDisplayMetrics().density;
	}
}
