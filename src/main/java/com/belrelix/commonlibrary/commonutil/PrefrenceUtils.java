/*
 * Wraps one SharedPreferences file held in a static field. The constructor must run once, with the
 * file name and mode, before any static method is called; until then the field is null and every
 * call throws. Constructing it again switches all callers to the new file.
 */
package com.belrelix.commonlibrary.commonutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole app, opened once by the constructor; the static
 * methods read and write it. Writes are committed at once.
 */
public class PrefrenceUtils {

    /**
     * Shared by every static method and set only by the constructor.
     */
    private static SharedPreferences sp;

    public PrefrenceUtils(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    public static void put(String key, String value) {
        // commit writes synchronously, so the caller waits until the file is saved.
        sp.edit().putString(key, value).commit();
    }

    public static void put(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static void put(String key, double value) {
        // The value is stored narrowed to float, so only float precision survives.
        sp.edit().putFloat(key, (float) value).commit();
    }

    public static void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static boolean contains(String key) {
        return sp.contains(key);
    }

    public static void remove(String key) {
        sp.edit().remove(key).commit();
    }

    /**
     * Resets the key to the given value, e.g. clearValue("complain", "").
     */
    public static void clearValue(String key, String value) {
        put(key, value);
    }
}
