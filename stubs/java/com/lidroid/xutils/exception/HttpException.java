// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException, written from this project's
// callers: the error handed to RequestCallBack.onFailure. It carries the HTTP status code of a
// non-2xx answer (0 when the request failed on the network) and wraps a network error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
