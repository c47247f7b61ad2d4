/*
 * Sets one activity's status bar colour from a colour resource. Calls made before
 * setStatusBarTintEnabled(true) do nothing.
 */
package com.belrelix.searchhouselibrary.search_house.widget;

import android.app.Activity;

/**
 * Colours an activity's (translucent) status bar.
 */
public class SystemBarTintManager {

    private Activity activity;
    private boolean enabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusBarTintResource(int colorId) {
        if (enabled) {
            // Window.setStatusBarColor exists only from API 21 on.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }
}
