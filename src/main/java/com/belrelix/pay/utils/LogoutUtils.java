/*
 * Logs the user out in three steps: it calls UserManager.clearUser, then SystemUtils.exitApp, then
 * schedules IntroduceActivity to be launched through AlarmManager. Scheduling the launch lets the
 * intro screen open from a fresh start once the app has exited.
 */
package com.belrelix.pay.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrelix.pay.HfqApplication;
import com.belrelix.pay.activity.IntroduceActivity;
import com.belrelix.pay.manager.UserManager;

public class LogoutUtils {

    public static void logout(){
        UserManager.clearUser();
        SystemUtils.exitApp();
        Intent mStartActivity = new Intent(HfqApplication.application, IntroduceActivity.class);
        int mPendingIntentId = 0;
        // Request code 0 with FLAG_CANCEL_CURRENT drops any earlier matching pending intent, so
        // the newly built one is the one delivered.
        PendingIntent mPendingIntent = PendingIntent.getActivity(HfqApplication.application, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) HfqApplication.application.getSystemService(Context.ALARM_SERVICE);
        // Setting an RTC alarm for the current time makes it fire at once, without waking the
        // device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
    }
}
