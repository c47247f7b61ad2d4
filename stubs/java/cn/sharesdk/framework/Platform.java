/*
 * Stand-in for ShareSDK's Platform, written from this project's callers (loginlibrary
 * ShareSDKManager, LoginActivity, DevelopAcountActivity). showUser answers at once, on the
 * caller's thread: onComplete with the account a test has set through
 * ShareSDK.setAuthorisedAccount, onError when none is set. The platform's client counts as
 * installed only while such an account is set.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return ShareSDK.ACCOUNTS.containsKey(name);
    }

    public boolean isAuthValid() {
        return db != null;
    }

    public void removeAccount(boolean removeCookie) {
        db = null;
    }

    /**
     * Does nothing here; in ShareSDK, SSOSetting(true) makes authorisation skip the platform's
     * client app and use a web page instead.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        PlatformDb authorised = ShareSDK.ACCOUNTS.get(name);
        if (authorised == null) {
            listener.onError(this, ACTION_USER_INFOR, new Throwable(name + ": the user has not authorised an account"));
            return;
        }
        db = authorised;
        listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(ShareSDK.USER_INFO.get(name)));
    }
}
