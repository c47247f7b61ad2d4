/*
 * Stand-in for the Megvii liveness licence manager (com.megvii.livenessdetection.
 * LivenessLicenseManager), written from this project's callers (IdentityAuthActivity). No licence
 * is ever held: the cached-licence check always refuses (0), so the liveness screen is never
 * opened.
 */
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    public long checkCachedLicense() {
        return 0;
    }
}
