/*
 * Generic outcome listener that gets a typed result on success or an ErrorInfo object on failure.
 */
package com.zennotec.smartlock.callback;

import com.zennotec.smartlock.entity.ErrorInfo;

public interface ResultCallback<T> {
    void onSucceed(T result);
    void onFailed(ErrorInfo errorInfo);
}
