/*
 * Reports whether an active network exists and is available, and returns false for a null context,
 * a missing service or no active network.
 */
package cn.zaldanix.hd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 *
 */
public class NetworkUtils {

    /*
     * Check Network connection
     */
    public static boolean isNetworkAvailable(Context c) {

        boolean ret = false;
        if (c != null) {
            ConnectivityManager mgr = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr != null) {
                NetworkInfo ni = mgr.getActiveNetworkInfo();
                if (ni != null) {
                    // isAvailable means a connection is possible, which is weaker than
                    // isConnected.
                    ret = ni.isAvailable();
                }
            }
        }
        return ret;
    }

}
