/*
 * Writes messages to Android's log at four levels under one shared tag, so all of this output can
 * be filtered by that tag.
 */
package com.zennotec.smartlock.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SmartLockSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
