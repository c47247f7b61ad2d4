/*
 * Static helpers used across screens: date and number formatting, bank names, network and keyboard
 * checks, tap throttling, the app-wide exit broadcast and package information. Several methods
 * read HfqApplication.application instead of taking a Context, so they work only after that field
 * is set. isFastClick keeps one static timestamp that is shared by every caller, so a tap on one
 * button can make a tap on another count as fast.
 */
package com.belrelix.commonlibrary.commonutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrelix.commonlibrary.commonbase.Constants;
import com.belrelix.commonlibrary.commonbase.HfqApplication;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统相关的工具方法
 */
public class SystemUtils {

    /**
     * Two taps closer than this (on the uptime clock) count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 1000;

    /**
     * 0 until the first tap, which is why the first tap is never fast.
     */
    private static long lastClickTime;

    /**
     * "yyyy-MM-dd" becomes "yyyy.MM.dd" (and "MM-dd" becomes "MM.dd").
     */
    public static String change(String date) {
        // Every '-' is replaced, wherever it appears in the string.
        return date.replace("-", ".");
    }

    public static Date stringToDate(String date) {
        try {
            // A new formatter is made on each call, so no SimpleDateFormat is shared between
            // threads. Parsing is lenient, so "2020-13-01" rolls over into January of the next
            // year instead of failing; only text that does not fit the pattern gives null.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50".
     */
    public static String decimalFormat(double value) {
        // DecimalFormat uses the default locale's symbols, so the decimal separator may be a comma
        // on some devices.
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * Bank name for the bank codes the card screens know; other codes are shown as they are.
     */
    public static String bank(String code) {
        // The constant is compared first, so a null code does not throw and is returned as null.
        if ("CMBCHINA".equals(code)) {
            return "招商银行";
        } else if ("BOC".equals(code)) {
            return "中国银行";
        } else if ("ABC".equals(code)) {
            return "中国农业银行";
        } else if ("BOCO".equals(code)) {
            return "交通银行";
        } else if ("CCB".equals(code)) {
            return "中国建设银行";
        } else if ("POST".equals(code)) {
            return "中国邮政储蓄银行";
        } else if ("BCCB".equals(code)) {
            return "北京银行";
        } else if ("GDB".equals(code)) {
            return "广发银行";
        }
        return code;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Same test as InternetUtil.getNetworkState returning a non-zero value.
        return info != null && info.isConnected();
    }

    /**
     * True when the previous tap was less than FAST_CLICK_INTERVAL ago.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Taps at 5000 and 5600 ms give false and then true. The time is updated even on a fast
        // tap, so steady taps 600 ms apart all count as fast after the first one.
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static LocalBroadcastManager getLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    /**
     * Sends "action_exit_app"; every BaseActivity and BaseFragmentActivity finishes on it.
     */
    public static void exitApp() {
        // A local broadcast, delivered only inside this process and sent through the application
        // context, so the caller needs no Context.
        getLocalBroadcastManager(HfqApplication.application).sendBroadcast(new Intent(Constants.Action.ACTION_EXIT_APP));
    }

    public static void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The keyboard counts as shown when it hides more than a quarter of the window.
     */
    public static boolean isSoftShowing(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Compares the decor view's height with the bottom of the visible frame: with a height of
        // 1920 and a bottom of 1000, 920 pixels are hidden, which is more than 480, so the result
        // is true.
        return decorView.getHeight() - rect.bottom > decorView.getHeight() / 4;
    }

    public static int dip2px(Context context, float dp) {
        // Same rounding as DisplayUtil.dp2px, but the density is read on each call, so this works
        // without DisplayUtil.init.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so the checked exception is rethrown
            // unchecked instead of being handled.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionCode() {
        // SearchHouseConstants.appver calls this while its class initialises, so that class must
        // not load before HfqApplication.application is set.
        return String.valueOf(packageInfo(HfqApplication.application).versionCode);
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /**
     * A &lt;meta-data&gt; value of the application, or null when it has none.
     */
    public static String getAppMetaData(String key) {
        try {
            Bundle metaData = HfqApplication.application.getPackageManager().getApplicationInfo(
                    HfqApplication.application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString returns null for a missing key and also for a value that is not a
            // string, such as a numeric meta-data entry.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
