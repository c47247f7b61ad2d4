// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo, written from this project's
// callers: what RequestCallBack.onSuccess gets; callers read only `result` (the body as a String,
// or the File written by HttpUtils.download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
