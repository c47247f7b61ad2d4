// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest, written from this project's
// callers: only its HttpMethod, which tells HttpUtils.send how to send the parameters.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * The library also has PUT, DELETE, HEAD and others.
         */
        GET, POST
    }
}
