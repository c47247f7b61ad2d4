/*
 * Three polling loops that each run the main looper and then sleep 20 ms per turn, so work that
 * background threads post gets run on the test thread. until and untilClocked stop once the
 * condition holds and fail after 15 s or 40 s of wall time. settle simply runs for the given time.
 */
package com.belrelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Lets the app's background threads and main looper run until a condition holds. */
public final class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each turn, so one that is already true returns without
        // idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** As until, with the app's clock running along with the real one (its delayed posts come due as on a phone). */
    public static void untilClocked(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 40 s");
            }
            // Each turn advances the looper's clock by 20 ms while the thread sleeps 20 ms. The
            // two clocks therefore move at about the same rate, and delayed posts run roughly when
            // they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for checks that something did not happen. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A time of zero or less returns without idling at all.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
