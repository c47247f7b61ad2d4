/*
 * Reaches the gesture lock screen the way a user does, from the launch screen through the ad and
 * home to the mine tab and my lock, then drives the pattern view with synthetic touches. Whether a
 * pattern is stored on StubBackend for the phone decides the mode: with none, the screen sets a
 * pattern; with one, it verifies and shows the reset button. next, draw and openLockScreen are
 * static so that ForgotGestureTest can reuse them. tearDown empties every saved pattern so the
 * next test starts in set mode.
 */
package com.belrelix.locklibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.locklibrary.R;
import com.belrelix.pay.home.activity.AdvertiseMentActivity;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * K1: from the app's start, mine tab -> my lock -> the gesture lock screen: setting a pattern (drawn twice) and
 * verifying one (a wrong pattern, five of them lead to forgot-gesture: by password, as this user has one).
 */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.set("sessions.lock-sid", "\"13800138000\"");
        StubBackend.set("globalconfig.show.pdl", "0");
        StubBackend.set("globalconfig.show.findhouse", "0");
        PrefrenceUtils.put("checked", true);
        Launch.signedIn("13800138000", "1", "lock-sid");
    }

    @After
    public void tearDown() throws Exception {
        StubBackend.set("sessions.lock-sid", "null");
        StubBackend.set("doorlock.gesture", "{}");
    }

    /** Launch -> ad -> home -> mine tab -> my lock; the screen ARouter starts. */
    static LockActivity openLockScreen() throws Exception {
        // Starting from the package's launch intent runs the same start-up path as opening the
        // app.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrelix.pay");
        Activity launch = Robolectric.buildActivity(com.belrelix.pay.home.activity.LaunchActivity.class, intent).setup().get();
        AdvertiseMentActivity ad = Robolectric.buildActivity(AdvertiseMentActivity.class, next(launch)).setup().get();
        // Advances 4.5 seconds of main-looper time so the ad screen moves on to home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(ad)).setup().get();
        home.findViewById(com.belrelix.pay.R.id.rb_myInfor).performClick();
        Wait.settle(300);
        home.findViewById(com.belrelix.pay.R.id.rl_myLock).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can't
        // assign a local variable.
        Intent[] lock = new Intent[1];
        // The lock screen is started from the application rather than from home, so the
        // application's queue of started activities is polled.
        Wait.until(() -> (lock[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(LockActivity.class, lock[0]).setup().get();
    }

    static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Draws through the cells (0..8, row by row) of the pattern view. */
    static void draw(Activity screen, int... cells) throws Exception {
        View grid = screen.findViewById(R.id.lockPatternView);
        // Each cell is a third of the view's width and height, and every touch lands on a cell's
        // centre.
        float w = grid.getWidth() / 3f, h = grid.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell i sits at column i % 3 and row i / 3, so cell 5 gives x = 2.5 w, y = 1.5 h; the
            // first cell is a press and the rest are moves.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h, 0));
        }
        // Every event shares one timestamp; the release ends the gesture, and the short settle
        // lets the screen react to it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        Wait.settle(100);
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.messageTv)).getText().toString();
    }

    @Test
    public void aFirstPatternIsDrawnTwiceSavedOnTheServerAndOpensTheLockList() throws Exception {
        LockActivity lock = openLockScreen();
        // No pattern is stored, so the screen is in set mode and the reset button is hidden.
        assertEquals(View.GONE, lock.findViewById(R.id.resetBtn).getVisibility());
        draw(lock, 0, 1);
        // Two cells are too few; the screen asks for at least four and keeps waiting for a first
        // pattern.
        assertEquals("至少连接4个点，请重新绘制", message(lock));
        draw(lock, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", message(lock));
        // A second drawing that differs in one cell is refused; drawing the first pattern again
        // then completes the set.
        draw(lock, 0, 1, 2, 4);
        assertEquals("与上次绘制不一致，请重新绘制", message(lock));
        draw(lock, 0, 1, 2, 5);
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        Intent open = next(lock);
        assertEquals(OpenLockActivity.class.getName(), open.getComponent().getClassName());
        // The server stores the pattern as its cell indices, so 0, 1, 2, 5 gives "0125".
        assertEquals("0125", new JSONObject(StubBackend.state()).getJSONObject("doorlock").getJSONObject("gesture")
                .getString("13800138000"));
    }

    @Test
    public void aSetPatternIsVerifiedAndFiveWrongOnesLeadToForgotGesture() throws Exception {
        StubBackend.set("doorlock.gesture.13800138000", "\"0125\"");
        LockActivity lock = openLockScreen();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.resetBtn).getVisibility());
        // Each of four wrong patterns brings the mismatch message and leaves the user on the lock
        // screen.
        for (int i = 0; i < 4; i++) {
            draw(lock, 0, 3, 6, 7);
            assertEquals("与上次绘制不一致，请重新绘制", message(lock));
        }
        draw(lock, 0, 3, 6, 7);
        // The fifth consecutive failure starts the forgot-gesture screen, here the password one.
        assertEquals(PwdVerifyActivity.class.getName(), next(lock).getComponent().getClassName());
        // The lock screen returns to asking for the pattern, and the right pattern still opens the
        // lock list.
        assertEquals("请输入手势密码", message(lock));
        draw(lock, 0, 1, 2, 5);
        assertEquals(OpenLockActivity.class.getName(), next(lock).getComponent().getClassName());
    }
}
