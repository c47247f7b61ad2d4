/*
 * Subclasses the Nordic DFU base service and returns no activity class as the target of its
 * notification.
 */
package com.zennotec.smartlock.service;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service the firmware update starts.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
