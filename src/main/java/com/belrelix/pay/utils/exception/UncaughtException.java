/*
 * Captures the full stack trace of a crash as a string by printing it into a StringWriter. It also
 * prints the trace to standard error, then hands the text to LogoutUtils.upException.
 */
package com.belrelix.pay.utils.exception;

import android.content.Context;

import com.belrelix.commonlibrary.commonutil.LogoutUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's crash handler: keeps the uncaught exception's stack trace under the preference
 * "exception" and ends the process (LogoutUtils.upException).
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {

    public UncaughtException(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        ex.printStackTrace();
        LogoutUtils.upException(trace.toString());
    }
}
