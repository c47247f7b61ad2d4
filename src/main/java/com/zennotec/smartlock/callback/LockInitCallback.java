/*
 * Receives initialization results: an operation code plus a LockEntity, or a failure code.
 */
package com.zennotec.smartlock.callback;

import com.zennotec.smartlock.entity.LockEntity;

public interface LockInitCallback {
    void onSucceed(int operationCode,LockEntity lockEntity);
    void onFailed(int code);
}
