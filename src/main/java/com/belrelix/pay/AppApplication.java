/*
 * Sets up process-wide services when the app starts: the routing framework, display and
 * image-loading helpers, and the map SDK. It then registers a receiver for connectivity-change
 * broadcasts, installs an uncaught-exception handler and initialises the feedback SDK. It also
 * exposes the shared application instance and two lazily created static string lists inherited
 * from the base class.
 */
package com.belrelix.pay;

import android.content.IntentFilter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.mapapi.SDKInitializer;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonutil.DisplayUtil;
import com.belrelix.commonlibrary.commonutil.ImageLoaderUtils;
import com.belrelix.pay.home.broadcast.NetWorkBroadcastReceiver;
import com.belrelix.pay.utils.exception.UncaughtException;

import java.util.ArrayList;

public class AppApplication extends HfqApplication {

    private NetWorkBroadcastReceiver mNetWorkBroadcastReceiver;


    /**
     * Casts the inherited static application field. This throws ClassCastException if that field
     * holds an object that is not an AppApplication.
     */
    public static synchronized AppApplication getHfqApplication() {
        return (AppApplication) application;
    }


    /**
     * Creates the list on first use, so callers never receive null. Later calls return the same
     * list.
     */
    public static ArrayList<String> getDisplayedBreachConList() {
        if (displayedBreachConList == null) {
            displayedBreachConList = new ArrayList<String>();
        }
        return displayedBreachConList;
    }

    public static ArrayList<String> getDisplayedBondConList() {
        if (displayedBondConList == null) {
            displayedBondConList = new ArrayList<String>();
        }
        return displayedBondConList;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化路由框架
        initARouter();
        DisplayUtil.init(getApplicationContext());
        ImageLoaderUtils.initImageLoader(this);
        // 初始化地图
        SDKInitializer.initialize(this);
        //统计网络状态
        IntentFilter mFilter = new IntentFilter();
        // This is the system connectivity-change broadcast action, so the receiver hears network
        // state switches.
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Reuses the existing receiver object if one is already held, rather than building a new
        // one.
        if (mNetWorkBroadcastReceiver == null) {
            mNetWorkBroadcastReceiver = new NetWorkBroadcastReceiver();
        }
        registerReceiver(mNetWorkBroadcastReceiver, mFilter);

        // Becomes the handler for every thread that has none of its own, so uncaught crashes go to
        // UncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtException(this));

        FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY");
    }


    private void initARouter() {

        ARouter.init(this);
    }
}
