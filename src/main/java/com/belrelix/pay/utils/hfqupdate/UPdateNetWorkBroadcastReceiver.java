/*
 * Starts an update check whenever a network broadcast arrives while Wi-Fi is connected, building a
 * fresh HFQUpdateAgent each time; forceUpdate then applies its own postponement rule.
 */
package com.belrelix.pay.utils.hfqupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UPdateNetWorkBroadcastReceiver  extends BroadcastReceiver {

    public UPdateNetWorkBroadcastReceiver() {
        super();
    }

    /**
     * 监听网络变化，WiFi连接时检查更新
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiStatus = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifiStatus.getState();
        // Only the Wi-Fi state counts; a mobile data connection alone triggers nothing.
        if (NetworkInfo.State.CONNECTED == wifiState) {
            HFQUpdateAgent updateAgent=new HFQUpdateAgent(context);
            updateAgent.forceUpdate();
        }
    }

}
