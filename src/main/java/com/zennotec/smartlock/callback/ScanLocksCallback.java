/*
 * Receives a found LockEntity on success; onFailed passes no failure detail.
 */
package com.zennotec.smartlock.callback;

import com.zennotec.smartlock.entity.LockEntity;

public interface ScanLocksCallback {
    void onSucceed(LockEntity lockEntity);
    void onFailed();
}
