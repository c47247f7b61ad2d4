/*
 * Stand-in for the Megvii liveness preferences helper (com.megvii.livenesslib.util.SharedUtil),
 * written from this project's callers (IdentityAuthActivity, ConUtil): strings kept in the app's
 * SharedPreferences.
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    private SharedPreferences mPrefs;

    public SharedUtil(Context context) {
        mPrefs = context.getSharedPreferences("megvii_liveness", Context.MODE_PRIVATE);
    }

    public String getStringValueByKey(String key) {
        return mPrefs.getString(key, null);
    }

    public void saveStringValue(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
