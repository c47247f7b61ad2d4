/*
 * On each broadcast, reads the Wi-Fi network state from ConnectivityManager and asks
 * UmengUpdateAgent for a forced update check only when that state is CONNECTED.
 */
package com.belrelix.pay.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.update.UmengUpdateAgent;

/**
 * Forces an update check when Wi-Fi is connected.
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is checked, so a mobile-data connection by itself never triggers
        // the check.
        NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).
                getState();
        if (NetworkInfo.State.CONNECTED == state) {
            UmengUpdateAgent.forceUpdate(context);
        }
    }
}
