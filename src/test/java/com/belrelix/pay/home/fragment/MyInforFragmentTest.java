/*
 * Drives the mine tab of HomeActivity through its entries under Robolectric, using the shared
 * MineScreens helpers for sign-in, navigation, tapping by text and reading dialogs. The first test
 * checks the phone and voucher badge, then clicks the lock, FAQ, settings and about-us rows in
 * turn. Each click is checked through the intent it started or through the backend's record of the
 * last request per path. The second test opens feedback from about us, puts a reply on the backend
 * and checks that it comes back as an unread count.
 */
package com.belrelix.pay.home.fragment;

import static com.belrelix.pay.home.fragment.MineScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.belrelix.commonlibrary.commonhttp.WebViewWithOutClient;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.loginlibrary.login.activity.UserInfoActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.AboutUsActivity;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * P12: the mine tab shows the user and the new-voucher badge and opens the lock, FAQ, settings and about us
 * (version, call support, feedback).
 */
@RunWith(RobolectricTestRunner.class)
public class MyInforFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the signed-in state MineScreens sets up, so the phone shown and
        // the session id sent below are that user's.
        signedIn();
    }

    @Test
    public void theMineTabShowsTheUserAndOpensItsEntries() throws Exception {
        HomeActivity home = mineTab();
        assertEquals(PHONE, ((TextView) home.findViewById(R.id.tv_phone)).getText().toString());
        // The badge appears only after an asynchronous answer, so the test waits for it rather
        // than asserting at once.
        Wait.until(() -> home.findViewById(R.id.iv_voucherTips).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.rl_myLock).performClick();
        // The lock row is checked by the request it sends, since the backend's "last" map keeps
        // the latest body per path; the sid in it must be the signed-in session.
        Wait.until(() -> state().getJSONObject("last").has("/c/doorlock/api/getgesturepwd/"));
        assertEquals("mine-sid", state().getJSONObject("last").getJSONObject("/c/doorlock/api/getgesturepwd/").getString("sid"));

        home.findViewById(R.id.rl_question).performClick();
        Intent faq = shadowOf(home).getNextStartedActivity(); // its layout comes with the meter area's branch
        assertEquals(WebViewWithOutClient.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://www.rentpay.example/static/faq/app_faq.html", faq.getStringExtra("url"));

        home.findViewById(R.id.rl_setting).performClick();
        // Settings opens UserInfoActivity; next fails the test unless the started screen is of
        // that class.
        next(home, UserInfoActivity.class);

        home.findViewById(R.id.rl_aboutUs).performClick();
        AboutUsActivity about = next(home, AboutUsActivity.class);
        // The label is the app's version name with a "v" in front, so version name 2.1 shows as
        // "v2.1".
        assertEquals("v" + SystemUtils.getAppVersionName(about), ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        // About-us entries are found by their text inside the content view, not by id.
        tap(about.findViewById(android.R.id.content), "联系客服");
        assertTrue(withText(dialog(), "拨打客服电话 4000000000？") != null);
        dialog().findViewById(R.id.positive_btn).performClick();
        // Confirming the dialog must place the call directly with ACTION_CALL to the number in its
        // message, not only open a dialler.
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void aboutUsOpensFeedbackAndCountsSupportsUnreadReplies() throws Exception {
        HomeActivity home = mineTab();
        home.findViewById(R.id.rl_aboutUs).performClick();
        AboutUsActivity about = next(home, AboutUsActivity.class);
        tap(about.findViewById(android.R.id.content), "意见反馈");
        // The feedback screen is started from the application context, so its intent is read from
        // the application's shadow and not the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        SharedPreferences device = RuntimeEnvironment.getApplication().getSharedPreferences("feedback", 0);
        Wait.until(() -> device.contains("user")); // the feedback service's id of this device, made at the first count
        // One reply is stored under this device's feedback id; coming back to about us must count
        // it as one unread reply.
        StubBackend.set("feedback." + device.getString("user", ""), "[{\"content\":\"希望支持支付宝\",\"reply\":\"已收到\"}]");
        backTo(about);
        // backTo brings about us to the front again, which recounts the replies; the count arrives
        // asynchronously, hence the wait.
        Wait.until(() -> "1".equals(((TextView) about.findViewById(R.id.tv_fb_num)).getText().toString()));
    }
}
