// Stand-in for the Alibaba feedback SDK's FeedbackAPI, written from this project's callers.
// There is no feedback service here: there are never unread replies, and the feedback page
// (a screen of the SDK) does not open.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

    public static void init(Application application, String appKey) {
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(0);
    }

    public static void openFeedbackActivity() {
    }
}
