/*
 * Handles leaving the signed-in state. logout clears the stored user, exits the app through
 * SystemUtils and routes to the home screen in a new task. clearLoginStatus always clears the
 * user; only if someone was signed in does it first empty the stored complaint value and open home
 * with "fragment" set to 2. upException saves a message to preferences and ends the process.
 */
package com.belrelix.commonlibrary.commonutil;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.UserManager;

/**
 * Description:退出登录操作
 */

public class LogoutUtils {

    /**
     * 退出登录操作
     */
    public static void logout() {
        // 退出登录状态
        UserManager.clearUser();
        // 退出应用
        SystemUtils.exitApp();
        // 跳转到首页
        ARouter.getInstance().build("/home/act/home")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation();
    }

    /**
     * 清除账户信息
     *
     * @param context
     */
    public static void clearLoginStatus(Context context) {
        // With a null context the call does nothing at all, so the user data stays in place.
        if (context != null) {
            // 判断是否已登录
            boolean isLogin = UserManager.isLogin();
            // The login flag is read here, before the user is cleared further down.
            if (isLogin) {
                // 客服通讯记录置空
                PrefrenceUtils.clearValue("complain", "");
                // FLAG_ACTIVITY_NEW_TASK lets the route start an activity from a caller that may
                // not be an Activity.
                ARouter.getInstance().build("/home/act/home")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .withInt("fragment", 2)
                        .navigation();
            }
            // 移除用户信息
            UserManager.clearUser();
        }
    }

    /**
     * 保存当前异常信息并退出
     * @param content
     */
    public static void upException( String content){
        // The write must come before System.exit, which ends the process so that nothing after it
        // runs.
        PrefrenceUtils.put("exception", content);
        System.exit(0);

    }
}
