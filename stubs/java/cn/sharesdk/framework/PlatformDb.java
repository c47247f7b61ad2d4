/*
 * Stand-in for ShareSDK's PlatformDb, written from this project's callers (loginlibrary
 * ShareSDKManager): the authorised account of a platform. Tests make one for
 * ShareSDK.setAuthorisedAccount.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId, token, userName, userGender, userIcon;

    public PlatformDb(String userId, String token, String userName, String userGender, String userIcon) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.userGender = userGender;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
