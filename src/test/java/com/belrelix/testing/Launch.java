/*
 * Drives the app's start as a launcher tap would. The backend's guide member is cleared and the
 * agreement flag is set. Then the package's launch activity is built and set up, and the intent it
 * starts next is used to build the given home activity. signedIn writes a saved user before a
 * launch, and restore puts the guide data back for the tests that follow.
 */
package com.belrelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app from its launch intent to its first screen after the launcher, for a returning user
 * (agreement accepted) when the server has no ad: the home screen. Tests call restore() after.
 */
public final class Launch {

    public static <T extends Activity> T toHome(Class<T> home) throws Exception {
        return toHomeScreen(home).get();
    }

    /** As toHome, handing back the home screen's controller (for a test that pauses, resumes or ends it). */
    public static <T extends Activity> ActivityController<T> toHomeScreen(Class<T> home) throws Exception {
        // A "null" value removes the guide member from the server's state, as StubBackend.set
        // describes.
        StubBackend.set("guide", "null");
        PrefrenceUtils.put("checked", true);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belrelix.pay");
        // The launcher class is resolved by name from the intent's component, so no import of it
        // is needed. setup() runs it through create, start and resume.
        Activity launcher = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        Intent[] next = new Intent[1];
        // The started intent is caught in a one-slot array because a lambda may only assign
        // through effectively final locals. Wait.until keeps idling the main looper until the
        // launcher starts its next activity, and fails after 15 s if it never does.
        Wait.until(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(home, next[0]).setup();
    }

    /** The app's saved user, as a login leaves it (the server's session is the test's own). */
    public static void signedIn(String phone, String userId, String sid) {
        UserModel user = new UserModel();
        user.setPhone(phone);
        user.setUser_id(userId);
        user.setSid(sid);
        UserManager.saveUser(user);
    }

    /** Puts back the seed's ad addresses. */
    public static void restore() throws Exception {
        StubBackend.set("guide", "{\"2X\":\"https://www.rentpay.example/guide/2x.png\","
                + "\"3X\":\"https://www.rentpay.example/guide/3x.png\"}");
    }
}
