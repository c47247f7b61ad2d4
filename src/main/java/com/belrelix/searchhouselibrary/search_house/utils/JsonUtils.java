/*
 * Turns the house search answers into model lists. Each typed method names the array key and the
 * element type, and parseList does the work with Gson. Adding a new list therefore means one more
 * wrapper with its key and its own TypeToken.
 */
package com.belrelix.searchhouselibrary.search_house.utils;

import com.belrelix.searchhouselibrary.search_house.modle.CityChoiceModel;
import com.belrelix.searchhouselibrary.search_house.modle.HotHouseModel;
import com.belrelix.searchhouselibrary.search_house.modle.RecommendHouseModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the house search answers' lists (their members are named as the models' fields).
 */
public class JsonUtils {

    public static List<CityChoiceModel> parseCityChoiceList(JSONObject jsonObject) {
        // The anonymous TypeToken subclass keeps the generic List<CityChoiceModel> type that
        // erasure would drop, so Gson builds model objects rather than maps.
        return parseList(jsonObject, "cityList", new TypeToken<List<CityChoiceModel>>() {}.getType());
    }

    public static List<RecommendHouseModel> parseRecommendHouseModelList(JSONObject jsonObject) {
        return parseList(jsonObject, "houseList", new TypeToken<List<RecommendHouseModel>>() {}.getType());
    }

    public static List<HotHouseModel> parseHotHouseModelList(JSONObject jsonObject) {
        return parseList(jsonObject, "apartmentList", new TypeToken<List<HotHouseModel>>() {}.getType());
    }

    /** The list under key (empty when the answer has none). */
    public static <T> List<T> parseList(JSONObject jsonObject, String key, Type type) {
        // A null object, a missing key and a value that is not an array all give a fresh empty
        // list, so callers can iterate without a null check.
        if (jsonObject == null || jsonObject.optJSONArray(key) == null) {
            return new ArrayList<T>();
        }
        return new Gson().fromJson(jsonObject.optJSONArray(key).toString(), type);
    }
}
