package com.belrelix.pay.utils.exception;

import android.content.Context;
import android.util.Log;

/**
 * The app's crash handler: logs the uncaught exception, then hands it on to the handler that was
 * installed before (which ends the process).
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {

    private Context context;

    private Thread.UncaughtExceptionHandler previous;

    public UncaughtException(Context context) {
        this.context = context;
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("UncaughtException", "crash in " + context.getPackageName() + " on " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
