package cn.zaldanix.hd.utils;

import android.text.TextUtils;

/**
 * @ClassName: StringUtils
 */
public class StringUtils {

    /**
     * Check if the given CharSequence is empty. This function will return true
     * if the given CharSequence is empty or null.
     */
    public static boolean isBlank(String s) {
        return TextUtils.isEmpty(s);
    }

    public static float parseFloatOrZero(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        // Non-numeric text still throws NumberFormatException.
        return Float.parseFloat(s);
    }

    public static String displayIdleStatus(String s) {
        // Only "0" is mapped; every other value passes through unchanged.
        if ("0".equals(s)) {
            return  "休闲";
        }
        return s;
    }

    public static String getActivityTypeName(String s) {
        // Matching is case-insensitive. Null or any other value keeps this default.
        String str = "未知";
        if ("commercial".equalsIgnoreCase(s)) {
            str = "自由结伴";
        } else if ("AA".equalsIgnoreCase(s)) {
            str = "AA活动";
        }
        return str;
    }
}
