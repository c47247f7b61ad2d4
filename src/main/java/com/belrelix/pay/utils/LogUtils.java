/*
 * Logging calls named after the Android log levels. Every body is empty, so a call produces no
 * output.
 */
package com.belrelix.pay.utils;

public class LogUtils {
    public static void i(String tag, String info) {
    }

    public static void d(String tag, String info) {
    }

    public static void v(String tag, String info) {
    }

    public static void w(String tag, String info) {
    }

    public static void e(String tag, String info) {
    }
}
