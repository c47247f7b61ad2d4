/*
 * Runs the real start path under Robolectric, which records started intents instead of opening
 * them. The launcher from the launch intent is built, its next intent is captured, and each
 * following screen is built by hand from that intent. setUp starts the stub with a guide entry,
 * which leads to the ad screen; a test that sets guide to null goes through the guide pages
 * instead. The preferences the launcher writes from the server's global config are compared with
 * what the stub was given, and the home tabs' visibility is checked against the same show flags.
 */
package com.belrelix.pay.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.AppApplication;
import com.belrelix.pay.R;
import com.belrelix.pay.instalments.fragment.ContractFragment;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A1: the app starts from its launch intent (the manifest's application and launcher) and reaches
 * the home screen, once through the ad and once through the guide pages; the home tabs follow the
 * server's show flags.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // The guide entry maps the 2X and 3X keys to image urls; the ad test below expects the 2X
        // one in its intent.
        StubBackend.set("guide", "{\"2X\":\"https://www.rentpay.example/guide/2x.png\","
                + "\"3X\":\"https://www.rentpay.example/guide/3x.png\"}");
    }

    /** Starts the launcher that the launch intent names and waits until it starts the next screen. */
    private Intent launch() throws Exception {
        // Confirms that the manifest's application class was loaded, so the app's own startup code
        // has run before anything is launched.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belrelix.pay");
        // The launcher class is read from the manifest rather than named in the test, so the test
        // fails if the launcher entry changes.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LaunchActivity.class, launcher);
        Activity launch = Robolectric.buildActivity(launcher, intent).setup().get();
        return nextScreen(launch);
    }

    private Intent nextScreen(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes the intent from the queue, so it has to be stored on the same call that finds
        // it.
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Also waits until the screen finishes itself, which is how the launcher and the ad screen
        // hand over.
        Wait.until(activity::isFinishing);
        return next[0];
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Checks that the captured intent targets the expected screen, then builds that screen
        // with the same intent so it sees the app's extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aReturningUserGoesThroughTheAdToHomeWithTheLoanTab() throws Exception {
        StubBackend.set("globalconfig.show.pdl", "1");
        StubBackend.set("globalconfig.show.findhouse", "0");
        // A stored checked flag marks a returning user, so the launcher skips the guide pages.
        PrefrenceUtils.put("checked", true);

        Intent toAd = launch();
        // Each default passed to the getters is the opposite of the expected value, so a missing
        // key fails the check instead of passing by default.
        assertEquals(1, PrefrenceUtils.getInt("showPdl", 0));
        assertEquals(0, PrefrenceUtils.getInt("showHouse", 1));
        assertEquals(new JSONObject(StubBackend.state()).getJSONObject("globalconfig").getJSONObject("register")
                .getString("regwx"), PrefrenceUtils.getString("new_register", ""));
        assertEquals("https://www.rentpay.example/guide/2x.png", toAd.getStringExtra("imgUrl"));

        AdvertiseMentActivity ad = open(toAd, AdvertiseMentActivity.class);
        ImageView image = ad.findViewById(R.id.iv_launch);
        Wait.until(() -> image.getDrawable() != null);
        // The main looper is idled for 3000 ms and then 1500 ms around the ad's countdown: nothing
        // has started after the first stretch, and after 4500 ms in total the counter reads 0 and
        // home has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // peekNextStartedActivity leaves the queue as it is, so nextScreen below can still take
        // the intent.
        assertNull(shadowOf(ad).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0", ((TextView) ad.findViewById(R.id.tv_number)).getText().toString());

        HomeActivity home = open(nextScreen(ad), HomeActivity.class);
        assertEquals(View.VISIBLE, visibility(home, R.id.rb_business));
        assertEquals(View.GONE, visibility(home, R.id.rb_search));
        assertContractsTab(home);
    }

    @Test
    public void aFirstStartWithoutAdGoesThroughTheFourGuidePagesToHome() throws Exception {
        // With no guide entry and no checked flag, this is a first start that goes to the guide
        // pages.
        StubBackend.set("guide", "null");
        StubBackend.set("globalconfig.show.pdl", "0");
        StubBackend.set("globalconfig.show.findhouse", "0");

        IntroduceActivity guide = open(launch(), IntroduceActivity.class);
        assertEquals(0, PrefrenceUtils.getInt("showPdl", 1));
        ViewPager pages = guide.findViewById(R.id.viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        // The continue button stays invisible on pages 0 to 2; each page change is followed by an
        // idle so the pager's listeners update the views before the next check.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.INVISIBLE, visibility(guide, R.id.btn_continue));
            pages.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(guide.findViewById(R.id.tv_forth).isEnabled());
        assertFalse(guide.findViewById(R.id.tv_first).isEnabled());
        assertEquals(View.VISIBLE, visibility(guide, R.id.btn_continue));
        guide.findViewById(R.id.btn_continue).performClick();
        // The continue tap stores checked, so the next start would take the returning user's path.
        assertTrue(PrefrenceUtils.getBoolean("checked", false));

        HomeActivity home = open(nextScreen(guide), HomeActivity.class);
        // With both show flags at 0, the business and search tabs are hidden.
        assertEquals(View.GONE, visibility(home, R.id.rb_business));
        assertEquals(View.GONE, visibility(home, R.id.rb_search));
        assertEquals(View.VISIBLE, visibility(home, R.id.rb_active));
        assertEquals(View.VISIBLE, visibility(home, R.id.rb_myInfor));
        assertContractsTab(home);
    }

    private static void assertContractsTab(FragmentActivity home) {
        // The idle lets the tab's fragment transaction commit before the fragment is looked up by
        // its ONE tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.<android.widget.RadioButton>findViewById(R.id.rb_contract).isChecked());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("ONE"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("ONE") instanceof ContractFragment);
    }
}
