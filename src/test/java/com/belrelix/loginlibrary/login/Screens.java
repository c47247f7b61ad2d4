/*
 * Gathers the steps the login tests share: building screens with Robolectric, following the intent
 * an activity started, typing, tapping and reading text, and querying StubBackend's state as JSON.
 * Every server read parses a fresh snapshot, so results reflect the latest request. Tap and
 * animation waits advance the main looper's clock, which is how delayed actions and hint
 * animations in the screens come to an end within a test.
 */
package com.belrelix.loginlibrary.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.testing.Launch;
import com.belrelix.testing.Wait;
import org.robolectric.shadows.ShadowDialog;

import com.belrelix.testing.StubBackend;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Shared steps of the login library's screen tests: typing, tapping, following screens, reading the server. */
final class Screens {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Builds the screen the activity started last, checking that it is of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, unlike
        // peekNextStartedActivity, so each started screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Static, so it survives from one test to the next while the looper clock starts over.
     */
    private static long lastTap;

    /** A person's tap: a while after the last one (of any test: the clock restarts, SystemUtils doesn't). */
    static void tap(Activity a, int id) {
        // At least 2000 ms, and more when the clock is behind the last tap. With lastTap at 9000
        // and uptime back at 100, the wait is 9000 + 2000 - 100 = 10900 ms, which brings uptime to
        // 11000.
        long wait = Math.max(2000, lastTap + 2000 - SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        lastTap = SystemClock.uptimeMillis();
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the hint animations run out (screens move on when they end). */
    static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Taps the view showing the text (or its first clickable parent), in a screen or a dialog. */
    static void tapText(View root, String text) {
        View v = find(root, text);
        // Climbs from the matched text to the first clickable ancestor, since the text view itself
        // may not handle the click.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        // Advances the clock two seconds before the click, as tap does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first: the first matching TextView in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View dialog() {
        // The decor view lets tapText search the most recent dialog's buttons by their text.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types the code the server drew for the phone into the image captcha dialog and confirms. */
    static void answerImageCaptcha(String phone) throws Exception {
        // The dialog is taken only once the server holds an image code for the phone, that is,
        // after the captcha request went out.
        Wait.until(() -> state().getJSONObject("img_captchas").has(phone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(com.belrelix.commonlibrary.R.id.verify_et)).setText(imgCode(phone));
        dialog.findViewById(com.belrelix.commonlibrary.R.id.positive_btn).performClick();
    }

    /** A server account (without password when plain is null) with a session saved as the app's user. */
    static void signedIn(String phone, String userId, String plain) throws Exception {
        makeAccount(phone, userId, plain);
        // The session id is "sid" plus the phone and resolves to the phone on the server. The
        // value is stored as a JSON string.
        StubBackend.set("sessions.sid" + phone, "\"" + phone + "\"");
        Launch.signedIn(phone, userId, "sid" + phone);
    }

    static void makeAccount(String phone, String userId, String plain) throws Exception {
        JSONObject a = new JSONObject().put("user_id", userId).put("user_mobile", phone).put("name", "")
                .put("user_id_no", "").put("user_sex", 0).put("can_edit_gender", 1);
        if (plain != null) {
            // Encrypted the same way the tests later compare stored passwords.
            a.put("password", EncryptUtils.Encrypt(plain, ""));
        }
        StubBackend.set("accounts." + phone, a.toString());
    }

    static JSONObject account(String phone) throws Exception {
        // optJSONObject gives null for a missing phone, which tests use to check that an account
        // was removed.
        return state().getJSONObject("accounts").optJSONObject(phone);
    }

    static JSONObject state() throws Exception {
        return new JSONObject(StubBackend.state());
    }

    static String smsCode(String phone) throws Exception {
        return state().getJSONObject("captchas").getJSONObject(phone).getString("code");
    }

    static String imgCode(String phone) throws Exception {
        return state().getJSONObject("img_captchas").getString(phone);
    }
}
