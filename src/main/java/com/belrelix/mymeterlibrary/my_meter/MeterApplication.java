/*
 * Starts the application: after the base setup it turns on ARouter logging and debug mode when
 * ShareSDK reports debug, then initializes ARouter before routes such as "/meter/act/meter" are
 * used.
 */
package com.belrelix.mymeterlibrary.my_meter;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.HfqApplication;

public class MeterApplication extends HfqApplication{

    @Override
    public void onCreate(){
        super.onCreate();
        if (ShareSDK.isDebug()) {
            ARouter.openLog();     // 打印日志
            ARouter.openDebug();
        }
        ARouter.init(this);
    }
}
