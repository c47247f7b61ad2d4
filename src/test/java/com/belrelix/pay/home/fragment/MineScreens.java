/*
 * Shared steps for the mine-area tests, used through a static import. signedIn reseeds the stub
 * server from two seed files and signs in a returning user; home and mineTab go through the real
 * launcher; next builds whatever screen an activity started. Screens built by next keep their
 * controllers in a static map so that backTo can pause and resume them later. The view helpers
 * walk a screen's view tree to read visible texts, find a text and tap it, and state and stateItem
 * read the stub's JSON back for assertions.
 */
package com.belrelix.pay.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The way the mine-tab tests go: the server's seed-mine state (with the contracts, charges and vouchers of
 * seed-instalments.json, where this user's are kept beside the instalments tests' user), a signed-in user, the launch
 * to home, the next screen.
 */
public class MineScreens {

    /**
     * The seeded user's phone, which also keys their entries in the server state, such as their
     * messages.
     */
    public static final String PHONE = "13900139000";

    /** Puts back the server's state of this area and signs the user in (a returning user: no guide, no ad). */
    public static void signedIn() throws Exception {
        StubBackend.start();
        // The path is relative, so the tests depend on the working directory that holds stubs;
        // each top-level key of seed-mine.json replaces the same key in the stub.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed-mine.json")), StandardCharsets.UTF_8));
        for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            StubBackend.set(key, seed.get(key).toString());
        }
        JSONObject instalments = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed-instalments.json")), StandardCharsets.UTF_8));
        // Only these three members are taken from the instalments seed; its other keys are not
        // copied.
        for (String key : new String[]{"contracts", "charges", "vouchers"}) {
            StubBackend.set(key, instalments.get(key).toString());
        }
        // No guide entry means no ad, and with checked set below the launcher goes straight to
        // home.
        StubBackend.set("guide", "null");
        StubBackend.set("globalconfig.show.findhouse", "0"); // home opens on the contracts tab
        StubBackend.set("globalconfig.show.pdl", "0");
        // The session id maps to the phone, quoted so the stub stores it as a JSON string;
        // Launch.signedIn then uses the same id.
        StubBackend.set("sessions.mine-sid", "\"" + PHONE + "\"");
        PrefrenceUtils.put("checked", true);
        Launch.signedIn(PHONE, "10002", "mine-sid");
    }

    /** Launches the app from its launch intent and opens the home screen it goes to. */
    public static HomeActivity home() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrelix.pay");
        // This is the same launch as a real start, so the launcher's config loading runs before
        // home opens.
        Activity launch = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        return next(launch, HomeActivity.class);
    }

    /** Home, then the mine tab. */
    public static HomeActivity mineTab() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.rb_myInfor).performClick();
        // The settle gives the mine tab's fragment time to load before callers read it.
        Wait.settle(300);
        return home;
    }

    /** Waits until the activity starts a screen, checks that it is that screen and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is stored in the slot on the
        // same poll that sees it.
        Wait.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next[0]).setup();
        // The controller is kept so backTo can drive this screen's lifecycle; entries are only
        // ever added, never removed.
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** The screen comes back on top (a screen over it closed): paused and resumed. */
    public static void backTo(Activity screen) throws Exception {
        // Only screens opened through next are in the map; any other screen gives null here and a
        // NullPointerException.
        CONTROLLERS.get(screen).pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screen reloads 200 ms after it resumes
    }

    /** The dialog shown on top, as a view. */
    public static View dialog() {
        // Returns null before any dialog is shown, and withText accepts that null.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The texts shown (visible) under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, so nothing under it is collected; empty texts are
        // skipped, and the depth-first walk keeps tree order, so a row with a title above a body
        // yields the title first.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The first shown view under root whose text is that text. */
    public static View withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters with the view's CharSequence, so styled text matches
        // on its characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the shown text's nearest clickable view (itself or an ancestor), as a person's tap on it. */
    public static void tap(View root, String text) {
        View v = withText(root, text);
        // Climbs from the text to the first clickable ancestor, usually the row or button with the
        // listener; if the text is not shown, withText gives null and this throws.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The server's state as JSON. */
    public static JSONObject state() throws Exception {
        return new JSONObject(StubBackend.state());
    }

    /**
     * The item of the server's state array member whose key has that value (a contract by contract_no, a voucher by
     * id).
     */
    public static JSONObject stateItem(String member, String key, Object value) throws Exception {
        JSONArray items = state().getJSONArray(member);
        for (int i = 0; i < items.length(); i++) {
            // The values are compared as strings, so a numeric id matches whether it is stored as
            // a number or a string; optString gives an empty string for a missing key, and null is
            // returned when no item matches.
            if (String.valueOf(value).equals(items.getJSONObject(i).optString(key))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
