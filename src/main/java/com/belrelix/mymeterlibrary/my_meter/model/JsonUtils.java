/*
 * Turns server replies into the meter model types with one shared Gson instance. Three methods
 * read the reply's "list" array into a typed ArrayList, while parseMeterDetail maps the whole
 * object.
 */
package com.belrelix.mymeterlibrary.my_meter.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Gson instances are thread-safe, so one static instance serves every parse.
     */
    private static Gson gson = new Gson();

    public static ArrayList<MyMeterListModel> parseMeterList(JSONObject jsonObject) {
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // ArrayList.class would lose, so Gson builds MyMeterListModel items rather than maps.
        ArrayList<MyMeterListModel> messageModels = gson.fromJson(jsonObject.optJSONArray("list").toString(),
                new TypeToken<ArrayList<MyMeterListModel>>() {
                }.getType());
        return messageModels;
    }

    public static MeterDetailModel parseMeterDetail(JSONObject jsonObject) {
        MeterDetailModel modelInSub = gson.fromJson(jsonObject.toString(), MeterDetailModel.class);
        return modelInSub;
    }

    public static ArrayList<MyMeterConListModel> parseMeterConList(JSONObject jsonObject) {
        ArrayList<MyMeterConListModel> messageModels = gson.fromJson(jsonObject.optJSONArray("list").toString(),
                new TypeToken<ArrayList<MyMeterConListModel>>() {
                }.getType());
        return messageModels;
    }

    public static ArrayList<PublicMeterModler> parsePublicMeterList(JSONObject jsonObject) {
        ArrayList<PublicMeterModler> messageModels = gson.fromJson(jsonObject.optJSONArray("list").toString(),
                new TypeToken<ArrayList<PublicMeterModler>>() {
                }.getType());
        return messageModels;
    }
}
