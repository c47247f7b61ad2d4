/*
 * Application subclass that runs the base class setup, turns on ARouter logging and debug mode
 * only when ShareSDK.isDebug() is true, and then initializes ARouter for this application.
 */
package com.belrelix.loginlibrary.login;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.HfqApplication;

public class LoginApplication extends HfqApplication {
    /**
     * 在类中提供一些与整个应用程序的生命周期匹配的方法.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (ShareSDK.isDebug()) {
            ARouter.openLog();     // 打印日志
            ARouter.openDebug();
        }
        ARouter.init(this);
    }
}
