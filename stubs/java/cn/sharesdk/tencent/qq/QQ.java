/*
 * Stand-in for ShareSDK's QQ platform, written from this project's callers (loginlibrary
 * ShareSDKManager, LoginActivity, DevelopAcountActivity): its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
