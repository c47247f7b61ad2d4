/*
 * Keeps a process-wide list of the activities passed to addActivity, finishes them all in one call
 * and then forgets them.
 */
package com.belrelix.commonlibrary.commonutil;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of one flow (the door-lock screens) so that they can be closed together.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    /**
     * Holds strong references: an activity stays here until finishAllActivity runs, even after it
     * has finished on its own.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            // Skips activities that are already finishing, so finish is not asked twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
