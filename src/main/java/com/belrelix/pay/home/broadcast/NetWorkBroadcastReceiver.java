/*
 * Looks up the Wi-Fi network's state from ConnectivityManager each time a broadcast arrives and
 * compares it with CONNECTED. Neither outcome changes any state or calls other code.
 */
package com.belrelix.pay.home.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {//当前网络的状态
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取网络状态
        NetworkInfo.State wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        //连上网络了
        if (NetworkInfo.State.CONNECTED == wifi) {
        }
    }
}
