/*
 * Application subclass that adds nothing to HfqApplication's own startup.
 */
package com.belrelix.locklibrary;

import com.belrelix.commonlibrary.commonbase.HfqApplication;

public class LockApplication extends HfqApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
