/*
 * Stand-in for ShareSDK's SinaWeibo platform, written from this project's callers (loginlibrary
 * ShareSDKManager, LoginActivity, DevelopAcountActivity): its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
