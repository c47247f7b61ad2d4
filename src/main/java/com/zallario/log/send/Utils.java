/*
 * Static setup for the logging module. init() must run first: it stores the application context
 * and source, opens the writable database, registers receivers and configures location. Until
 * then, getContext() and getSource() throw NullPointerException. unregisterReceiver() undoes that
 * setup and also stops WifiUploadService.
 */
package com.zallario.log.send;

import android.content.Context;
import android.content.Intent;

import com.zallario.log.db.UpLogDBHelper;
import com.zallario.log.service.WifiUploadService;
import com.zallario.log.utils.BaiduUtils;
import com.zallario.log.utils.BroadCastUtils;
import com.zallario.log.utils.LogUtils;
import com.zallario.log.utils.PhoneUtils;

/**
 * 初始化
 */
public class Utils
{
    private static Context mContext;//上下文
    private static String mSource;//来源
    public static boolean isShowLog = false;

    /**
     * Throwing here blocks creating instances, even through reflection.
     */
    private Utils()
    {
        throw new UnsupportedOperationException("Cannot initialize");
    }

    /**
     * 初始化上下文
     * 初始化后所有的程序里面都可以用这个全局的上下文了
     */
    public static void init(Context context, String source)
    {
        LogUtils.d("初始化数据···");
        // The application context is stored instead of the passed one, so this static field does
        // not keep an Activity alive.
        Utils.mContext = context.getApplicationContext();
        Utils.mSource = source;
        // Calling getWritableDatabase opens or creates the database now rather than on the first
        // save.
        UpLogDBHelper.getInstance(Utils.mContext).getWritableDatabase();
        registerReceiver();
        BaiduUtils.getInstance().configLoacation();

    }

    /**
     * 所有的程序调用的都是全局的上下文
     */
    public static Context getContext()
    {
        if (mContext != null)
        {
            return mContext;
        }
        // A missing context means init was not called, and the error is raised at once.
        throw new NullPointerException("Initialization should be initialized for the first time");
    }


    /**
     * 获取用户来源
     */
    public static String getSource()
    {
        // An empty source is rejected just like a null one, so init must supply a non-empty value.
        if (mSource == null || "".equals(mSource))
        {
            throw new NullPointerException("Initialization should be initialized for the first time");
        }
        return mSource;
    }

    /**
     * 注册需要的广播
     */
    public static void registerReceiver()
    {
        BroadCastUtils.getInstance().registerReceiver();

    }

    /**
     * 卸载广播
     */
    public static void unregisterReceiver()
    {
        BroadCastUtils.getInstance().unregisterReceiver();
        BaiduUtils.getInstance().stopLoaction();
        // mContext is used without the getContext check, so this method also needs init to have
        // run.
        Intent intent = new Intent(mContext, WifiUploadService.class);
        mContext.stopService(intent);
    }

    /**
     * 打开关闭日志
     */
    public static void isLogShow(boolean isLog)
    {
        Utils.isShowLog = isLog;
    }

    /**
     * 读取IMEI和IMSI
     */
    public static void configPermission()
    {
        PhoneUtils.getIMEI();
        PhoneUtils.getIMSI();
    }
}
