/*
 * Holds one connectivity receiver for the process. registerReceiver creates it and registers it on
 * Utils' context; unregisterReceiver removes it and clears the field, so a later register works
 * again. On every connectivity broadcast the receiver checks the current network rather than the
 * intent, and starts WifiUploadService only on Wi-Fi.
 */
package com.zallario.log.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zallario.log.send.Utils;
import com.zallario.log.service.WifiUploadService;

/**
 * Listens for network changes and starts WifiUploadService, which resends a kept log entry,
 * when the network turns to Wi-Fi.
 */
public class BroadCastUtils
{
    private static BroadCastUtils instance = new BroadCastUtils();
    private BroadcastReceiver receiver;

    public static BroadCastUtils getInstance()
    {
        return instance;
    }

    /**
     * Utils.init and LaunchActivity both call this; the receiver is registered once.
     */
    public void registerReceiver()
    {
        if (receiver != null)
        {
            return;
        }
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts also arrive on disconnects and mobile changes, and those start
                // nothing. Each broadcast that finds Wi-Fi starts the service again.
                if ("WIFI".equals(NetUtils.getNet()))
                {
                    context.startService(new Intent(context, WifiUploadService.class));
                }
            }
        };
        Utils.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver()
    {
        if (receiver != null)
        {
            Utils.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
