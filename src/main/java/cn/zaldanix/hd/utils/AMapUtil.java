/*
 * Converts between degrees and integer micro-degrees, and checks that a map object exists, showing
 * a toast when it does not.
 */
package cn.zaldanix.hd.utils;

import android.app.Activity;

import com.amap.api.maps.AMap;

public class AMapUtil {

	public static double microDegreesToDegrees(int microDegrees) {
		return microDegrees / 1e6;
	}

	public static int degreesToMicroDegrees(double degrees) {
		// The cast truncates toward zero: -1.5 micro-degrees becomes -1.
		return (int) (degrees * 1e6);
	}

	/**
	 * 判断地图是否创建完成
	 * 
	 * @param context
	 * @param aMap
	 * @return
	 */
	public static boolean isMapReady(Activity context, AMap aMap) {
		if (aMap != null) {
			return true;
		} else {
			IOSUtils.showToastOnUiThread(context, "地图创建失败");
			return false;
		}
	}

}
