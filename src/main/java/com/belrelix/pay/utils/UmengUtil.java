/*
 * Makes one static call that sets the analytics scenario type to E_UM_NORMAL; the class keeps no
 * state, so calling it again just sets the same type again.
 */
package com.belrelix.pay.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计初始化. The app key and channel come from the manifest's UMENG_APPKEY and
 * UMENG_CHANNEL meta-data, which the SDK reads itself.
 */
public class UmengUtil {

    public static void initUmentConfig(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
}
