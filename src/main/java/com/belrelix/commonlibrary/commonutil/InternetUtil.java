/*
 * Reads the active network from ConnectivityManager and reports it as a numeric code, which getNet
 * maps to a label.
 */
package com.belrelix.commonlibrary.commonutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public class InternetUtil {

    /**
     * "WIFI", "MOBILE", or "" when there is no connection.
     */
    public static String getNet(Context context) {
        switch (getNetworkState(context)) {
            case 1:
                return "WIFI";
            case 2:
                return "MOBILE";
            default:
                return "";
        }
    }

    /**
     * 0 no connection, 1 WiFi, 2 any other (mobile) connection.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as no connection.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every non-WiFi type counts as 2, so an ethernet connection is also reported as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
