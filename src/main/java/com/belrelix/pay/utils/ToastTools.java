/*
 * Shows short or long toasts from a string resource id or from text, using the application context
 * so no Activity is needed. Calls must come from a thread with a Looper.
 */
package com.belrelix.pay.utils;

import android.widget.Toast;

import com.belrelix.pay.HfqApplication;

public class ToastTools {
    public static void showToast(int stringResId) {
        Toast.makeText(HfqApplication.application, stringResId, Toast.LENGTH_SHORT).show();
    }


    public static void showToast(String content) {
        Toast.makeText(HfqApplication.application, content, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String content) {
        Toast.makeText(HfqApplication.application, content, Toast.LENGTH_LONG).show();
    }
}
