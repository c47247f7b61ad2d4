/*
 * Reads device facts for a log entry from Build and the secure settings: maker, model, OS text and
 * the Android ID.
 */
package com.zallario.log.utils;

import android.os.Build;
import android.provider.Settings;

import com.zallario.log.send.Utils;

/**
 * The device fields of a log entry.
 */
public class DeviceUtils
{
    /**
     * Computed once when the class loads, e.g. "Android 9" on a device whose release is 9.
     */
    public static final String SYSTEM_VERSION = "Android " + Build.VERSION.RELEASE;

    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static String getDeviceId()
    {
        return Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
