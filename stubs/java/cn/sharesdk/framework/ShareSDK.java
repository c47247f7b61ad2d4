/*
 * Stand-in for ShareSDK's ShareSDK (third-party sign-in), written from this project's callers
 * (loginlibrary ShareSDKManager, LoginApplication, mymeterlibrary MeterApplication). No sign-in
 * service is reached: a platform knows only the account a test has set with setAuthorisedAccount;
 * without one it refuses (see Platform).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    static final Map<String, PlatformDb> ACCOUNTS = new HashMap<String, PlatformDb>();
    static final Map<String, HashMap<String, Object>> USER_INFO = new HashMap<String, HashMap<String, Object>>();

    public static synchronized Platform getPlatform(String name) {
        if (!PLATFORMS.containsKey(name)) {
            PLATFORMS.put(name, new Platform(name));
        }
        return PLATFORMS.get(name);
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * For tests only: the account the user authorises on the platform named (Wechat.NAME, QQ.NAME,
     * SinaWeibo.NAME), with the user fields the platform returns (QQ: nickname, gender,
     * figureurl_qq_2, city, province; SinaWeibo: name, profile_image_url; Wechat: none). A null db
     * takes the account away.
     */
    public static synchronized void setAuthorisedAccount(String name, PlatformDb db, HashMap<String, Object> userInfo) {
        if (db == null) {
            ACCOUNTS.remove(name);
            USER_INFO.remove(name);
        } else {
            ACCOUNTS.put(name, db);
            USER_INFO.put(name, userInfo != null ? userInfo : new HashMap<String, Object>());
        }
    }
}
