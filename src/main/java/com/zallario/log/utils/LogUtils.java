/*
 * Wraps android.util.Log and Toast behind the Utils.isShowLog switch, which is read at each call,
 * so turning it on or off takes effect at once. With the switch off, every method does nothing.
 */
package com.zallario.log.utils;

import android.util.Log;
import android.widget.Toast;

import com.zallario.log.send.Utils;

/**
 * Log lines and toasts of the log library, shown only when Utils.isLogShow(true) was called.
 */
public class LogUtils
{
    private static final String TAG = "upload";

    public static void d(String msg)
    {
        d(TAG, msg);
    }

    public static void d(String tag, String msg)
    {
        if (Utils.isShowLog)
        {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg)
    {
        if (Utils.isShowLog)
        {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        if (Utils.isShowLog)
        {
            Log.e(tag, msg);
        }
    }

    public static void showToast(String msg)
    {
        if (Utils.isShowLog)
        {
            // Needs Utils' context and a thread with a Looper, as Toast.makeText does.
            Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
