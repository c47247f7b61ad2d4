/*
 * Reads the device IMEI and the subscriber IMSI through a TelephonyManager that is fetched from
 * Utils' context on each call.
 */
package com.zallario.log.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zallario.log.send.Utils;

/**
 * Reads the phone's IMEI and IMSI (needs READ_PHONE_STATE).
 */
public class PhoneUtils
{
    public static String getIMEI()
    {
        return telephony().getDeviceId();
    }

    public static String getIMSI()
    {
        // Returns null when no subscriber id is available, e.g. with no SIM.
        return telephony().getSubscriberId();
    }

    private static TelephonyManager telephony()
    {
        return (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
