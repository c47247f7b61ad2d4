/*
 * Reports an operation's outcome as a success operation code or an int failure code.
 */
package com.zennotec.smartlock.callback;

public interface LockStateCallback {
    void onSucceed(int operationCode);
    void onFailed(int code);
}
