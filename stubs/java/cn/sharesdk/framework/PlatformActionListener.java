/*
 * Stand-in for ShareSDK's PlatformActionListener, written from this project's callers
 * (loginlibrary ShareSDKManager): what a Platform's showUser answers.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
