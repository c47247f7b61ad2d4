/*
 * Drives the complaint login by phone against StubBackend, from an explicit launch intent that
 * must resolve in the manifest. The phone is typed, and the image-code dialog is filled with the
 * code the backend stored for that phone. The verification screen is then built from the intent
 * the phone screen started, and gets the SMS code one digit per box. The backend's state JSON
 * supplies both codes and shows that an account was made. Success means the verify screen
 * finishes, UserManager holds the phone and the phone screen has finished as well.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * H3: complaint login by phone, from the screen's launch intent: phone -> image code -> SMS code
 * -> logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginComplaintPhoneActivityTest {

    private static JSONObject state(String member) throws Exception {
        // Parses the whole state on every call, so polling inside Wait.until sees entries added
        // after it started.
        return new JSONObject(StubBackend.state()).getJSONObject(member);
    }

    @Test
    public void h3APhoneLogsInWithItsCaptcha() throws Exception {
        StubBackend.start();
        String phone = "13700137001";
        Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(), LoginComplaintPhoneActivity.class.getName());
        // Fails early if no activity in the manifest answers the intent.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0));
        LoginComplaintPhoneActivity phoneScreen = Robolectric.buildActivity(LoginComplaintPhoneActivity.class, launch).setup().get();
        phoneScreen.<EditText>findViewById(R.id.phone_et).setText(phone);
        phoneScreen.findViewById(R.id.btn_login_go).performClick();

        // Read right after the click, so this is the dialog that click opened.
        Dialog imageCode = ShadowDialog.getLatestDialog();
        // The image code appears in the state, keyed by phone, only once the request for it has
        // reached the backend.
        Wait.until(() -> state("img_captchas").has(phone));
        imageCode.<EditText>findViewById(R.id.verify_et).setText(state("img_captchas").getString(phone));
        imageCode.findViewById(R.id.positive_btn).performClick();
        // Confirming the image code leads on to the SMS step; a started activity shows it got
        // through.
        Wait.until(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null);

        Intent toVerify = shadowOf(phoneScreen).getNextStartedActivity();
        assertEquals(LoginConplaintVerifyActivity.class.getName(), toVerify.getComponent().getClassName());
        assertEquals(phone, toVerify.getStringExtra("phone"));
        assertTrue(phoneScreen.findViewById(R.id.btn_login_go).isEnabled());   // back here, a code can be asked again
        LoginConplaintVerifyActivity verify = Robolectric.buildActivity(LoginConplaintVerifyActivity.class, toVerify).setup().get();
        String code = state("captchas").getJSONObject(phone).getString("code");
        // Six boxes take the code's first six characters in order; no button is pressed, so
        // filling the last box is what lets the screen submit and finish.
        int[] boxes = {R.id.edit1, R.id.edit2, R.id.edit3, R.id.edit4, R.id.edit5, R.id.edit6};
        for (int i = 0; i < 6; i++) {
            verify.<EditText>findViewById(boxes[i]).setText(code.substring(i, i + 1));
        }
        Wait.until(verify::isFinishing);
        assertEquals(phone, UserManager.getUserPhone());
        assertTrue(state("accounts").has(phone));
        assertTrue(phoneScreen.isFinishing());
    }
}
