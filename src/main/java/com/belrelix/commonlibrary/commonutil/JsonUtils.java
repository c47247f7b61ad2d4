/*
 * Turns JSON objects into model types with one shared Gson instance. A whole object becomes a
 * UserModel, and named arrays inside an object become lists of message or account models.
 */
package com.belrelix.commonlibrary.commonutil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonmodel.MyMessageModel;
import com.belrelix.commonlibrary.model.Threepartusers;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * Every parse call shares this Gson instance; Gson is thread-safe once it is built.
     */
    private static Gson gson = new Gson();

    public static UserModel parseUserModel(JSONObject jsonObject) {

        UserModel userModel = gson.fromJson(jsonObject.toString(),
                UserModel.class);
        return userModel;

    }

    public static ArrayList<MyMessageModel> parseMessageList(JSONObject jsonObject) {

        // The object must hold a "records" array. If the key is missing or is not an array,
        // optJSONArray returns null and toString throws NullPointerException. The anonymous
        // TypeToken subclass keeps the list's element type, which erasure would otherwise lose.
        ArrayList<MyMessageModel> messageModels = gson.fromJson(jsonObject.optJSONArray
                ("records").toString(),
                new TypeToken<ArrayList<MyMessageModel>>() {
                }.getType());
        return messageModels;
    }

    public static ArrayList<Threepartusers> parseDisparkAcountList(JSONObject jsonObject){
        // Follows the same rule as parseMessageList, but reads the "threepartusers" key.
        ArrayList<Threepartusers> mList = gson.fromJson(jsonObject.optJSONArray("threepartusers").toString(),
                new TypeToken<ArrayList<Threepartusers>>(){}.getType());
        return mList;
    }

}
