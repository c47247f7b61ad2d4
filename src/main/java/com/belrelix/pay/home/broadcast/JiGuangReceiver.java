/*
 * Handles JPush broadcasts. onReceive matches the intent action against four JPush action
 * constants. Registration and custom messages are only logged. An arriving notification has its
 * title, alert and extras logged. A tapped notification has its extras parsed as JSON and may
 * launch HomeActivity. The NotificationManager field is fetched on the first broadcast and reused
 * by this receiver instance, though nothing here posts or cancels through it.
 */
package com.belrelix.pay.home.broadcast;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.belrelix.pay.home.activity.HomeActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 接收推送机制
 */
public class JiGuangReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Both notification handlers read from this bundle without a null check, so they rely on
        // JPush supplying extras for those two actions.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
            receivingNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            openNotification(context, bundle);
        } else {
            // Any other action lands here. A null action also lands here, because each constant's
            // equals(null) is false.
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    // 打印通知的标题、内容和附加数据
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle
                .getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.d(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d(TAG, "extras : " + extras);
    }

    private void openNotification(Context context, Bundle bundle) {
        // A missing or malformed extras string makes the JSONObject constructor throw. The catch
        // logs it and returns, so HomeActivity is never opened for such a notification. optString
        // gives an empty string when myKey is absent.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String myValue;
        try {
            JSONObject extrasJson = new JSONObject(extras);
            myValue = extrasJson.optString("myKey");
            Log.d(TAG, myValue);
        } catch (Exception e) {
            Log.w(TAG, "Unexpected: extras is not a valid json", e);
            return;
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 20 running tasks. The app counts as running if any of them, not only the
        // first, has a top activity from package com.belrelix.pay.
        List<ActivityManager.RunningTaskInfo> task_info = mActivityManager.getRunningTasks(20);
        // Starts false, so an empty task list counts as not running and HomeActivity is opened.
        // The break keeps the first match's true.
        boolean flag = false;
        for (int i = 0; i < task_info.size(); i++) {
            if (("com.belrelix.pay").equals(task_info.get(i).topActivity.getPackageName())) {
                flag = true;
                break;
            }
            flag = false;

        }
        // 应用不在前台时打开首页
        if (!flag) {
            // The JPush bundle is copied into the intent so HomeActivity receives the notification
            // extras. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
            // Activity.
            Intent mIntent = new Intent(context, HomeActivity.class);
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }
}
