/*
 * Drives the forgot-gesture flow from the lock screen against StubBackend. Its state seeds the
 * account and a saved pattern "0125", and it records the captchas and the new pattern. open takes
 * the next intent a screen started, checks its target and builds that activity, so each step hands
 * on to the next. tap spaces clicks past the screens' repeat guard and lets requests and delayed
 * work finish. Both tests end in setNewPattern, which draws 2, 4, 6, 7 twice and waits until the
 * server stores "2467". tearDown nulls the seeded entries, so later tests find no session, account
 * or pattern for this phone.
 */
package com.belrelix.locklibrary.activity;

import static com.belrelix.locklibrary.activity.LockActivityTest.draw;
import static com.belrelix.locklibrary.activity.LockActivityTest.next;
import static com.belrelix.locklibrary.activity.LockActivityTest.openLockScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.locklibrary.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * K2: from the app's start to the gesture lock, "forgot gesture": by the login password (a user who has one) or
 * by the phone (image code, SMS code; a wrong SMS code first), then a new pattern is set.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotGestureTest {

    static final String PHONE = "13700137011";

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.set("sessions.forgot-sid", "\"" + PHONE + "\"");
        StubBackend.set("accounts." + PHONE, new JSONObject().put("user_id", "10711").put("user_mobile", PHONE).toString());
        // A saved pattern puts the lock screen in verify mode, where the reset button is shown.
        StubBackend.set("doorlock.gesture." + PHONE, "\"0125\"");
        StubBackend.set("globalconfig.show.pdl", "0");
        StubBackend.set("globalconfig.show.findhouse", "0");
        PrefrenceUtils.put("checked", true);
        Launch.signedIn(PHONE, "10711", "forgot-sid");
    }

    @After
    public void tearDown() throws Exception {
        StubBackend.set("sessions.forgot-sid", "null");
        StubBackend.set("accounts." + PHONE, "null");
        StubBackend.set("doorlock.gesture." + PHONE, "null");
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap a while after the last one (the screens ignore fast repeats), then the requests and animations run. */
    static void tap(Activity a, int id) throws Exception {
        // Idling two seconds first moves the clock past the last click, so this click isn't
        // dropped as a fast repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
        Wait.settle(500);
        // Three more seconds of idle time run the delayed main-thread work that the click's
        // response queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String gesture() throws Exception {
        return new JSONObject(StubBackend.state()).getJSONObject("doorlock").getJSONObject("gesture").getString(PHONE);
    }

    /** The new pattern in set mode (no extras) is saved on the server. */
    static void setNewPattern(Activity from) throws Exception {
        LockActivity lock = open(from, LockActivity.class);
        assertFalse(lock.getIntent().getBooleanExtra("issetPwd", false));
        draw(lock, 2, 4, 6, 7);
        draw(lock, 2, 4, 6, 7);
        // Cells 2, 4, 6, 7 are stored as their indices joined, "2467"; seeing that value on the
        // server proves the second drawing matched the first.
        Wait.until(() -> gesture().equals("2467"));
    }

    @Test
    public void aUserWithAPasswordProvesItAndSetsANewPattern() throws Exception {
        // Only this test gives the account a password, which makes reset open PwdVerifyActivity
        // instead of PhoneVerifyActivity.
        StubBackend.set("accounts." + PHONE + ".password", "\"" + EncryptUtils.Encrypt("abc12345", "") + "\"");
        LockActivity lock = openLockScreen();
        Wait.settle(500);
        lock.findViewById(R.id.resetBtn).performClick();
        PwdVerifyActivity pwd = open(lock, PwdVerifyActivity.class);
        ((TextView) pwd.findViewById(R.id.et_passworld)).setText("abc12345x");
        tap(pwd, R.id.btn_next);
        // A wrong password keeps the user on the screen with a toast; the next tap uses the right
        // password and moves on.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) pwd.findViewById(R.id.et_passworld)).setText("abc12345");
        tap(pwd, R.id.btn_next);
        setNewPattern(pwd);
    }

    @Test
    public void aUserWithoutPasswordProvesThePhoneAWrongCodeIsRefused() throws Exception {
        LockActivity lock = openLockScreen();
        Wait.settle(500);
        lock.findViewById(R.id.resetBtn).performClick();
        PhoneVerifyActivity phone = open(lock, PhoneVerifyActivity.class);
        assertEquals(PHONE, text(phone, R.id.et_phone));
        // For an account without a password, R.id.tv_pwdlogin is hidden.
        assertEquals(android.view.View.GONE, phone.findViewById(R.id.tv_pwdlogin).getVisibility());
        tap(phone, R.id.btn_next);
        // Tapping next makes the server issue an image captcha for the phone; the test reads the
        // answer from the server's state rather than from the dialog's image.
        Wait.until(() -> new JSONObject(StubBackend.state()).getJSONObject("img_captchas").has(PHONE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(com.belrelix.commonlibrary.R.id.verify_et))
                .setText(new JSONObject(StubBackend.state()).getJSONObject("img_captchas").getString(PHONE));
        dialog.findViewById(com.belrelix.commonlibrary.R.id.positive_btn).performClick();
        Wait.settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LockVerifyCodeActivity code = open(phone, LockVerifyCodeActivity.class);
        // The code typed next is sure to differ from the one sent: if the server sent "000000",
        // the test types "111111", otherwise "000000".
        String sms = new JSONObject(StubBackend.state()).getJSONObject("captchas").getJSONObject(PHONE).getString("code");
        ((TextView) code.findViewById(R.id.et_code)).setText(sms.equals("000000") ? "111111" : "000000");
        tap(code, R.id.btn_next);
        assertEquals("验证码错误", text(code, R.id.tv_hint));
        code.onTimerStop(); // the resend countdown's end (not waited for: SystemUtils' click times are static)
        assertEquals("重新获取", text(code, R.id.tv_second));
        // Resending first asks for an image captcha again, so an XVerifyCodeDialog must be
        // showing; the test dismisses it and doesn't resend.
        code.findViewById(R.id.tv_second).performClick();
        assertEquals(com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) code.findViewById(R.id.et_code)).setText(sms);
        // The code the server actually sent now passes and leads to the set-pattern screen.
        tap(code, R.id.btn_next);
        setNewPattern(code);
    }
}
