// Stand-in for the Alibaba feedback SDK's FeedbackAPI, written from this project's callers.
// A feedback service is not rebuilt: the stand-in server keeps the feedback (its /feedback/ paths,
// see MineEndpoints), for the device's user (an id made once and kept in SharedPreferences).
// openFeedbackActivity opens the stand-in FeedbackActivity; the unread count is the server's count
// of support replies not yet read, answered on a background thread as a service call.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FeedbackAPI {

    static Application application;

    /**
     * The appKey is ignored here; the real FeedbackAPI uses it to identify the app to Alibaba's
     * feedback service.
     */
    public static void init(Application application, String appKey) {
        FeedbackAPI.application = application;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        new Thread(() -> {
            int count;
            try {
                count = call("unread", "").getInt("count");
            } catch (Exception e) {
                callback.onError(-1, String.valueOf(e));
                return;
            }
            callback.onSuccess(count);
        }, "FeedbackAPI").start();
    }

    public static void openFeedbackActivity() {
        application.startActivity(new Intent(application, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** POSTs user and content to the service's path; answers its result. Not on the main thread. */
    static JSONObject call(String path, String content) throws Exception {
        SharedPreferences prefs = application.getSharedPreferences("feedback", 0);
        if (!prefs.contains("user")) {
            prefs.edit().putString("user", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.feedback.example/feedback/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user=" + prefs.getString("user", "") + "&content=" + URLEncoder.encode(content, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
        }
    }
}
