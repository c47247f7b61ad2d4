// Stand-in for the Alibaba feedback SDK's IUnreadCountCallback, written from this project's callers.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {

    void onSuccess(int count);

    void onError(int code, String message);
}
