/*
 * Stand-in for ShareSDK's Wechat platform, written from this project's callers (loginlibrary
 * ShareSDKManager, LoginActivity, DevelopAcountActivity): its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
