// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams, written from this project's
// callers: the body parameters and request headers that HttpHandler sends.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final List<String[]> bodyParams = new ArrayList<>();
    final List<String[]> headers = new ArrayList<>();

    /**
     * Only string values are kept; the library also takes File values, sent as multipart.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    // Replaces every header of that name.
    public void setHeader(String name, String value) {
        headers.removeIf(header -> header[0].equalsIgnoreCase(name));
        addHeader(name, value);
    }
}
