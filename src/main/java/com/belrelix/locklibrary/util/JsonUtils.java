/*
 * Turns JSON arrays in server responses into typed lists by having one shared Gson instance map
 * the array text back into model objects.
 */
package com.belrelix.locklibrary.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrelix.locklibrary.model.LockListModel;
import com.belrelix.locklibrary.model.UnLockRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:json解析工具
 */
public class JsonUtils {

    private static Gson gson = new Gson();

    public static ArrayList<LockListModel> parseLockers(JSONObject response) {

        // Stays null when the response has no lockers array, so callers get null rather than an
        // empty list.
        ArrayList<LockListModel> model = null;

        //解析门锁列表
        JSONArray jsonArray = response.optJSONArray("lockers");
        if (jsonArray != null) {
            String jsonStr = jsonArray.toString();
            if (!TextUtils.isEmpty(jsonStr)) {
                // The anonymous TypeToken subclass keeps the generic ArrayList<LockListModel> type
                // that erasure would drop, so Gson builds LockListModel elements.
                model = gson.fromJson(jsonStr,
                        new TypeToken<ArrayList<LockListModel>>() {
                        }.getType());
            }
        }

        return model;
    }

    public static ArrayList<UnLockRecord> parseUnLockRecord(JSONObject response) {

        // Same round trip as parseLockers: the records array is written back to a string and Gson
        // maps each element to UnLockRecord.
        ArrayList<UnLockRecord> model = gson.fromJson(response.optJSONArray("records").toString(),
                new TypeToken<ArrayList<UnLockRecord>>() {
                }.getType());
        return model;
    }

}
