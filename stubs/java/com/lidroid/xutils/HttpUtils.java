// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils, written from this project's callers: sends
// a request or downloads a file on a background thread (see HttpHandler), with the timeout set by
// configTimeout.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    private int timeout = 15000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return start(new HttpHandler<>(method, url, params, timeout, null, false, false, callBack));
    }

    // Saves the answer to target (its folders are made) and answers with that File.
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return start(new HttpHandler<>(HttpRequest.HttpMethod.GET, url, null, timeout, new File(target),
                autoResume, autoRename, callBack));
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        // A new thread for each request; the library runs requests on a bounded thread pool
        // instead.
        new Thread(handler, "HttpUtils").start();
        return handler;
    }
}
