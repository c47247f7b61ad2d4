/*
 * Listener for a firmware update, with progress as an int, state as text, and success or failure
 * codes.
 */
package com.zennotec.smartlock.callback;

/**
 * 设备升级回调
 */

public interface UpdateProgressCallback {
    void onProgressChanged(int progress);
    void onStateChanged(String state);
    void onSucceed(int operationCode);
    void onFailed(int code);
}
