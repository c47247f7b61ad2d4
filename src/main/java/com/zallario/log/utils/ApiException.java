/*
 * Formats a failure as text, logs it through LogUtils when logging is on, and returns it to the
 * caller.
 */
package com.zallario.log.utils;

/**
 * Logs why a log upload request failed.
 */
public class ApiException
{
    public static String getApiExceptionMessage(Throwable e)
    {
        // Callers also pass getCause(), which may be null.
        String message = e == null ? "unknown error" : e.toString();
        LogUtils.e("upload", message);
        return message;
    }
}
