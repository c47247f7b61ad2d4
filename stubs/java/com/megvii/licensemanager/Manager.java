/*
 * Stand-in for the Megvii licence manager (com.megvii.licensemanager.Manager), written from this
 * project's callers (IdentityAuthActivity). There is no licence server here: taking a licence
 * from the network gets nothing, so the registered licence manager stays without a licence.
 */
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class Manager {

    public Manager(Context context) {
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
    }

    public void takeLicenseFromNetwork(String uuid) {
    }
}
