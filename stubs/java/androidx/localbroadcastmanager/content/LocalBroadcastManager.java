/*
 * Stand-in for AndroidX's LocalBroadcastManager (androidx.localbroadcastmanager is not served), written from its
 * callers here: the Nordic DFU library that the lock SDK's firmware update starts (DfuServiceListenerHelper,
 * DfuBaseService: getInstance, registerReceiver, unregisterReceiver, sendBroadcast). It hands each call to the
 * support library's LocalBroadcastManager, the app's own in-process broadcasts.
 */
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

    private final android.support.v4.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context) {
        manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
