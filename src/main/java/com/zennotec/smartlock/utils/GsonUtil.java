/*
 * Parses JSON into the given class with a fresh default Gson on each call.
 */
package com.zennotec.smartlock.utils;

import com.google.gson.Gson;

public class GsonUtil {

    public static <T> T toData(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
