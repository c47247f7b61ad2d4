/*
 * Stores the signed-in user's phone, user id, session id and city support value as string
 * preferences through PrefrenceUtils. It reads them back one key at a time, or all together as a
 * new UserModel. Login state depends only on the stored user id, so saveUser must run before
 * isLogin can return true. clearUser blanks phone, user id and session id but leaves city support
 * in place.
 */
package com.belrelix.commonlibrary.commonbase;

import android.text.TextUtils;

import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;

public class UserManager {

    /**
     * A null model is ignored. Phone and user id are always overwritten, even with empty values.
     * Session id and city support are written only when non-empty, so an empty sid keeps the one
     * already stored.
     */
    public static void saveUser(UserModel userModel) {
        if (userModel != null) {
            java.lang.String phone = userModel.getPhone();
            java.lang.String user_id = userModel.getUser_id();
            java.lang.String sid = userModel.getSid();
            java.lang.String city_support = userModel.getCity_support();
            if (!TextUtils.isEmpty(city_support)) {
                PrefrenceUtils.put("city_support", city_support);
            }

            PrefrenceUtils.put("phone", phone);
            PrefrenceUtils.put("user_id", user_id);
            if (!TextUtils.isEmpty(sid)) {
                PrefrenceUtils.put("sid", sid);
            }
        }
    }


    public static void saveCity_support(java.lang.String city_support) {
        if (!TextUtils.isEmpty(city_support)) {
            PrefrenceUtils.put("city_support", city_support);
        }
    }

    /**
     * Builds a new model on every call, and passes "" as the default for each key.
     */
    public static UserModel getUser() {
        java.lang.String phone = PrefrenceUtils.getString("phone", "");
        java.lang.String user_id = PrefrenceUtils.getString("user_id", "");
        java.lang.String sid = PrefrenceUtils.getString("sid", "");
        java.lang.String city_support = PrefrenceUtils.getString("city_support", "");

        UserModel userModel = new UserModel();
        userModel.setPhone(phone);
        userModel.setUser_id(user_id);
        userModel.setSid(sid);
        userModel.setCity_support(city_support);

        return userModel;
    }

    public static java.lang.String getCitySupport() {
        return PrefrenceUtils.getString("city_support", "");
    }

    public static java.lang.String getUserId() {
        return PrefrenceUtils.getString("user_id", "");
    }

    public static java.lang.String getUserPhone() {
        return PrefrenceUtils.getString("phone", "");
    }

    public static java.lang.String getUserSid() {
        return PrefrenceUtils.getString("sid", "");
    }

    /**
     * After clearUser has stored "" under user_id, this returns false.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserId());
    }

    public static void clearUser() {
        PrefrenceUtils.put("phone", "");
        PrefrenceUtils.put("user_id", "");
        PrefrenceUtils.put("sid", "");
    }

}
