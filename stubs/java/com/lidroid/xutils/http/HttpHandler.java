// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler, written from this project's
// callers: one request, run on its own thread by HttpUtils over HttpURLConnection. POST sends the
// body parameters as a UTF-8 form, GET puts them in the query string; the headers and the timeout
// are applied. The answer (the body as a String, or the File written for a download) and every
// callback go to the main thread; a non-2xx status or a network error gives onFailure.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpHandler<T> implements Runnable {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final int timeout;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;

    // target is null for a request whose body is answered as a String.
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout,
                       File target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.timeout = timeout;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        // callers may pass no callback (UserInfoActivity's logout): the request still goes out
        this.callBack = callBack != null ? callBack : new RequestCallBack<T>() {
            public void onSuccess(ResponseInfo<T> responseInfo) {
            }

            public void onFailure(HttpException error, String msg) {
            }
        };
    }

    /**
     * Once started, the request always runs to the end. The library's HttpHandler can be
     * cancelled, which stops the request and calls onCancelled instead of onSuccess.
     */
    @Override
    public void run() {
        mainHandler.post(callBack::onStart);
        try {
            String form = form();
            boolean post = method == HttpRequest.HttpMethod.POST;
            String address = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            for (String[] header : params.headers) {
                conn.addRequestProperty(header[0], header[1]);
            }
            long offset = target != null && autoResume && target.exists() ? target.length() : 0;
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                InputStream err = conn.getErrorStream();
                String body = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
                String msg = body.isEmpty() ? conn.getResponseMessage() : body;
                fail(new HttpException(code, msg), msg);
                return;
            }
            Object result;
            if (target == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(conn, out, 0);
                result = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } else {
                if (offset > 0 && code != HttpURLConnection.HTTP_PARTIAL) {
                    offset = 0;
                }
                File parent = target.getAbsoluteFile().getParentFile();
                parent.mkdirs();
                try (OutputStream out = new FileOutputStream(target, offset > 0)) {
                    copy(conn, out, offset);
                }
                result = target;
                String disposition = conn.getHeaderField("Content-Disposition");
                int at = disposition == null ? -1 : disposition.indexOf("filename=");
                if (autoRename && at >= 0) {
                    File renamed = new File(parent, disposition.substring(at + 9).split(";")[0].replace("\"", "").trim());
                    if (target.renameTo(renamed)) {
                        result = renamed;
                    }
                }
            }
            @SuppressWarnings("unchecked")
            ResponseInfo<T> info = new ResponseInfo<>((T) result);
            mainHandler.post(() -> callBack.onSuccess(info));
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        }
    }

    private String form() throws IOException {
        StringBuilder form = new StringBuilder();
        for (String[] param : params.bodyParams) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }
        return form.toString();
    }

    // Reads the answer into out, reporting progress at most once per rate and once at the end.
    private void copy(HttpURLConnection conn, OutputStream out, long offset) throws IOException {
        long length = conn.getContentLengthLong();
        long total = length < 0 ? -1 : length + offset;
        long current = offset;
        long last = System.currentTimeMillis();
        byte[] buffer = new byte[8192];
        try (InputStream in = conn.getInputStream()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                if (System.currentTimeMillis() - last >= callBack.getRate()) {
                    last = System.currentTimeMillis();
                    loading(total, current);
                }
            }
        }
        loading(total, current);
    }

    private void loading(long total, long current) {
        // isUploading is always false here and a POST body reports no progress; the library also
        // calls onLoading with true while it sends a body.
        mainHandler.post(() -> callBack.onLoading(total, current, false));
    }

    private void fail(HttpException error, String msg) {
        mainHandler.post(() -> callBack.onFailure(error, msg));
    }
}
