/*
 * Ends the signed-in session on StubBackend by posting a logout, as another phone would, then
 * opens a screen whose request meets the ended session and checks that the app logs out.
 * assertLoggedOutToHome waits until UserManager reports signed out, checks the expiry toast, and
 * finds HomeActivity among the activities started since. The two tests differ in when the session
 * ends: before home opens, or after home has reached the settings screen.
 */
package com.belrelix.commonlibrary.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.loginlibrary.login.activity.UserInfoActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A4: a session the server ended (a logout on another phone) logs the app out from the screen that meets it. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // Maps old-sid to the phone on the server, so the session stays valid until
        // logoutElsewhere ends it.
        StubBackend.set("sessions.old-sid", "\"13800138000\"");
        Launch.signedIn("13800138000", "10001", "old-sid");
        StubBackend.set("globalconfig.show.findhouse", "0"); // home opens on the contracts tab
    }

    @After
    public void tearDown() throws Exception {
        Launch.restore();
    }

    /** The same account logs out on another phone: the server ends the session. */
    private static void logoutElsewhere() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.rentpay.example/c/logout/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("sid=old-sid".getBytes());
        }
        // A 200 response confirms the server ended old-sid before the screen under test sends its
        // own request.
        assertEquals(200, c.getResponseCode());
    }

    private void assertLoggedOutToHome() throws Exception {
        Wait.until(() -> !UserManager.isLogin());
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
        Intent home = shadowOf(app).getNextStartedActivity();
        // Other screens may be started before home, so earlier intents are skipped until
        // HomeActivity's.
        while (!HomeActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(app).getNextStartedActivity();
        }
        // Masking tests only the NEW_TASK bit, so any other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void theContractsTabMeetsTheEndedSession() throws Exception {
        logoutElsewhere();
        HomeActivity home = Launch.toHome(HomeActivity.class);
        assertLoggedOutToHome();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theUserInfoScreenMeetsTheEndedSession() throws Exception {
        HomeActivity home = Launch.toHome(HomeActivity.class);
        home.findViewById(R.id.rb_myInfor).performClick();
        Wait.settle(300);
        home.findViewById(R.id.rl_setting).performClick();
        Intent toInfo = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        // The session ends only after home and the settings tap have used it, so UserInfoActivity
        // is the first screen to meet the ended session.
        logoutElsewhere();
        // Drops the intents already started, so the search in assertLoggedOutToHome sees only
        // those that follow the logout.
        shadowOf(app).clearNextStartedActivities();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        assertLoggedOutToHome();
        assertTrue(info.isFinishing());
        assertFalse(UserManager.getUserSid().length() > 0);
    }
}
