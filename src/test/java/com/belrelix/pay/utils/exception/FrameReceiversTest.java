/*
 * Checks two things the app sets up when it reaches HomeActivity with StubBackend running. The
 * first is that a NetWorkBroadcastReceiver is registered for connectivity broadcasts and that WiFi
 * going up and down leaves home running. The second is that the default uncaught-exception handler
 * is an UncaughtException, which stores the crash trace in preferences and ends the process with
 * exit status 0. Launch.restore() runs after each test.
 */
package com.belrelix.pay.utils.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.home.broadcast.NetWorkBroadcastReceiver;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** A5: the connectivity receiver AppApplication registers, and its crash handler. */
@RunWith(RobolectricTestRunner.class)
public class FrameReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        Launch.restore();
    }

    @Test
    public void aWifiChangeReachesTheAppsReceiver() throws Exception {
        HomeActivity home = Launch.toHome(HomeActivity.class);
        // Robolectric keeps the receivers registered on the application, so asking for those
        // matching CONNECTIVITY_ACTION shows whether the app's own receiver is there.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(receivers.stream().anyMatch(r -> r instanceof NetWorkBroadcastReceiver));
        // The states are pushed in turn: connected first, then disconnected, each followed by its
        // own broadcast.
        for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                    ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                            ConnectivityManager.TYPE_WIFI, 0, true, state));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling the main looper delivers this broadcast before the next state is set;
            // otherwise the receiver could read only the last state.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(home.isFinishing());
    }

    @Test
    public void aCrashKeepsItsTraceAndEndsTheProcess() throws Exception {
        Launch.toHome(HomeActivity.class);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof UncaughtException);
        List<Integer> exits = new ArrayList<>();
        // checkExit records the status and throws, so System.exit cannot end the test JVM;
        // checkPermission is empty, so every other check passes, including installing and removing
        // this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // The throw makes exit fail, so the crashing thread ends instead of the process.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception is thrown on a thread of its own, so it reaches the default handler
            // and not JUnit; join waits until the handler has run.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in the worker");
            });
            crashing.start();
            crashing.join();
        } finally {
            // Done in finally, so later tests run without this manager even if join is
            // interrupted.
            System.setSecurityManager(null);
        }
        // Exactly one exit attempt, with status 0.
        assertEquals(List.of(0), exits);
        // The stored trace begins with the exception's class name and message, as
        // Throwable.toString writes them.
        assertTrue(PrefrenceUtils.getString("exception", "").startsWith("java.lang.IllegalStateException: boom in the worker"));
    }
}
