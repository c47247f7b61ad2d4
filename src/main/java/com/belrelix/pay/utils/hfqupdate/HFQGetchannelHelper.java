/*
 * Reads the channel from the application's meta-data on every call; it returns String.valueOf of
 * the value, so an entry typed as a number also comes back as text.
 */
package com.belrelix.pay.utils.hfqupdate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel the package was built for: the manifest's UMENG_CHANNEL meta-data, "" without it.
 */
public class HFQGetchannelHelper {

    public static String getChannelName(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data, a missing key and a failed package lookup all fall through to the
            // fallback return below.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
