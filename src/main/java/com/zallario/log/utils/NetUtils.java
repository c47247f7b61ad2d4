/*
 * Describes the current network for a log entry and for the Wi-Fi resend check. getNet classifies
 * the active connection, and getIpAddress walks the interfaces for a local IPv4 address.
 */
package com.zallario.log.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallario.log.send.Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The network fields of a log entry.
 */
public class NetUtils
{
    /**
     * "WIFI", "MOBILE" (any other connected network) or "NONE".
     */
    public static String getNet()
    {
        ConnectivityManager manager = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            return "NONE";
        }
        // Only TYPE_WIFI counts as Wi-Fi, so an active Ethernet connection also comes out as
        // "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * The first IPv4 address of this device that is not a loopback one, "" when there is none.
     */
    public static String getIpAddress()
    {
        try
        {
            // Interfaces and their addresses come in the system's order. With Wi-Fi and mobile
            // both up, the address returned is whichever IPv4 address is listed first.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            // A lookup failure is only logged and then falls through to "".
            ApiException.getApiExceptionMessage(e);
        }
        return "";
    }
}
