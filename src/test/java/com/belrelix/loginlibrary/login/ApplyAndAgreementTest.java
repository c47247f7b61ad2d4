/*
 * Runs the instalment application and agreement screens under Robolectric, with HfqApplication as
 * the application and StubBackend as the server. The application test fills the form and answers
 * both captchas through the Screens helpers. It then picks a city on CityListActivity and hands
 * that result back to ApplyActivity by hand before submitting. Finally it checks the last
 * application the server stored. The agreement test only waits for each WebView to load its page
 * and compares the loaded URL.
 */
package com.belrelix.loginlibrary.login;

import static com.belrelix.loginlibrary.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.AgreementActivity;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.WebAgreeProtocolActivity;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget.ContactItemInterface;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.activity.ApplyActivity;
import com.belrelix.loginlibrary.login.activity.CityListActivity;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** L11 applying for instalments (ApplyActivity with CityListActivity) and L12 the agreement pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HfqApplication.class)
public class ApplyAndAgreementTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server whose state every Screens helper reads.
        StubBackend.start();
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void l11AnApplicationWithACityFromTheListIsSentAndLogsIn() throws Exception {
        ApplyActivity apply = open(ApplyActivity.class, new Intent());
        type(apply, R.id.name_text, "王五");
        type(apply, R.id.phone_num, "13700137020");
        type(apply, R.id.address_text, "深圳市南山区");
        type(apply, R.id.rent_text, "3000");
        tap(apply, R.id.code_btn);
        // The SMS code button raises an image captcha. The SMS code appears on the server only
        // after the captcha is answered, hence the wait below.
        answerImageCaptcha("13700137020");
        Wait.until(() -> state().getJSONObject("captchas").has("13700137020"));
        type(apply, R.id.code_text, smsCode("13700137020"));
        tap(apply, R.id.cityName);
        CityListActivity cities = next(apply, CityListActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.listview);
        // Scans the whole adapter and clicks every row whose display text is the wanted city.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ContactItemInterface) list.getAdapter().getItem(i)).getDisplayInfo().equals("深圳市")) {
                list.performItemClick(null, i, i);
            }
        }
        // Robolectric does not pass results between separately built activities. The city list's
        // result code and intent are therefore fed into ApplyActivity's pending request by hand.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent,
                shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("深圳市", text(apply, R.id.cityName));
        tapText(apply.getWindow().getDecorView(), "提交申请");
        // A sent application also logs the user in, so waiting on that marks the request as
        // finished.
        Wait.until(UserManager::isLogin);
        JSONArray applications = state().getJSONArray("applications");
        // The newest application is the last element, since earlier tests may have left others on
        // the server.
        JSONObject last = applications.getJSONObject(applications.length() - 1);
        assertEquals("深圳市", last.getString("city"));
        // The rent typed as 3000 is expected back as 300000, a factor of 100 applied before
        // sending.
        assertEquals("300000", last.getString("rent"));
        assertEquals("王五", last.getString("user_name"));
    }

    @Test
    public void l12AgreementPagesLoadTheConfiguredPaths() throws Exception {
        AgreementActivity privacy = open(AgreementActivity.class, new Intent());
        WebView web = (WebView) privacy.findViewById(com.belrelix.commonlibrary.R.id.wv_login_agree_protocol);
        // The page URL is null until the screen asks the WebView to load it, so the wait precedes
        // the comparison.
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://www.rentpay.example/agreement/service.html", shadowOf(web).getLastLoadedUrl());
        WebAgreeProtocolActivity register = open(WebAgreeProtocolActivity.class, new Intent());
        WebView web2 = (WebView) register.findViewById(com.belrelix.commonlibrary.R.id.wv_login_agree_protocol);
        Wait.until(() -> shadowOf(web2).getLastLoadedUrl() != null);
        assertEquals("https://www.rentpay.example/agreement/register.html", shadowOf(web2).getLastLoadedUrl());
    }
}
