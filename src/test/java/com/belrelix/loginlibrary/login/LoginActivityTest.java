/*
 * Covers LoginActivity's three ways in against StubBackend. setUp builds a fresh screen per test,
 * input goes through the Screens helpers, and results are read from UserManager and the server
 * state. Password and SMS logins end with the screen finishing after the hint animation. An SMS
 * user without a password and an unlinked QQ account instead start another screen, whose intent is
 * checked. QQ authorisation is set through ShareSDK.setAuthorisedAccount and cleared in tearDown
 * so it cannot carry into later tests.
 */
package com.belrelix.loginlibrary.login;

import static com.belrelix.loginlibrary.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.activity.LoginActivity;
import com.belrelix.loginlibrary.login.activity.LoginAfterThirdPartyActivity;
import com.belrelix.loginlibrary.login.activity.SetPwdActivity;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** L1-L3: logging in on LoginActivity by password, by SMS code and through a third-party account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HfqApplication.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        ARouter.init(RuntimeEnvironment.getApplication());
        // A new LoginActivity per test, so typed fields and the login mode never carry over.
        login = open(LoginActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        ShareSDK.setAuthorisedAccount(QQ.NAME, null, null);
    }

    @Test
    public void l1PasswordLoginSavesTheUserBroadcastsAndLogsEvent2000() throws Exception {
        // A one-element array lets the anonymous receiver record that the broadcast arrived.
        boolean[] broadcast = {false};
        // Registered before the tap so the login-success broadcast cannot come before the listener
        // exists.
        SystemUtils.getLocalBroadcastManager(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("action_login_success"));
        type(login, R.id.phone_et, "13800138000");
        type(login, R.id.et_passworld, "abc123");
        tap(login, R.id.login_btn);
        Wait.until(UserManager::isLogin);
        assertEquals("13800138000", UserManager.getUserPhone());
        assertEquals("登录成功", text(login, R.id.tv_hint));
        assertTrue(broadcast[0]);
        // The log entry may reach the server after the login itself, so it is polled for event
        // 2000 together with the user id.
        Wait.until(() -> logged("2000", "10001"));
        // isFinishing is read only after the hint animation has run out.
        animate();
        assertTrue(login.isFinishing());
    }

    @Test
    public void l2SmsLoginOfAUserWithPasswordLogsIn() throws Exception {
        smsCodeTyped("13800138000");
        tap(login, R.id.login_btn);
        Wait.until(UserManager::isLogin);
        assertEquals("10001", UserManager.getUserId());
        animate();
        assertTrue(login.isFinishing());
    }

    @Test
    public void l2SmsLoginOfAUserWithoutPasswordGoesToSetPwd() throws Exception {
        smsCodeTyped("13900139000");
        tap(login, R.id.login_btn);
        // peek leaves the intent in place for next() to consume and check.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        SetPwdActivity setPwd = next(login, SetPwdActivity.class);
        // The started intent carries this action and the phone typed on the login screen.
        assertEquals("old_user_never_save_pwd", setPwd.getIntent().getAction());
        assertEquals("13900139000", setPwd.getIntent().getStringExtra("Phone"));
    }

    @Test
    public void l3ALinkedQqAccountLogsIn() throws Exception {
        // An open id already linked to an account on the server.
        authoriseQq("qq-openid-10001");
        tapQq();
        Wait.until(UserManager::isLogin);
        assertEquals("13800138000", UserManager.getUserPhone());
    }

    @Test
    public void l3AnUnlinkedQqAccountGoesToLoginAfterThirdParty() throws Exception {
        // An open id the server has no link for.
        authoriseQq("qq-openid-new");
        tapQq();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginAfterThirdPartyActivity after = next(login, LoginAfterThirdPartyActivity.class);
        assertEquals("qq-openid-new", after.getIntent().getStringExtra("source_id"));
        assertEquals("qq", after.getIntent().getStringExtra("login_source"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        type(login, R.id.phone_et, "13800138000");
        // One character off the password that l1 logs in with.
        type(login, R.id.et_passworld, "abc124");
        tap(login, R.id.login_btn);
        Wait.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.isLogin());
    }

    /** Switches to SMS login, types the phone, answers the image captcha and types the SMS code. */
    private void smsCodeTyped(String phone) throws Exception {
        // Switches the screen to SMS login before the phone is typed.
        tap(login, R.id.tv_fasterLogin);
        type(login, R.id.phone_et, phone);
        tap(login, R.id.tv_obtainCode);
        answerImageCaptcha(phone);
        // The SMS code is read only after the hint confirms it was sent, so smsCode finds it on
        // the server.
        Wait.until(() -> text(login, R.id.tv_hint).equals("短信验证码已发出，请注意查收"));
        type(login, R.id.et_code, smsCode(phone));
    }

    private void authoriseQq(String openId) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("nickname", "QQ用户");
        info.put("gender", "男");
        info.put("figureurl_qq_2", "");
        info.put("city", "北京");
        info.put("province", "北京");
        // Registers the open id and profile with ShareSDK, so the QQ button finds an authorised
        // account without a real sign-in.
        ShareSDK.setAuthorisedAccount(QQ.NAME, new PlatformDb(openId, "token", "QQ用户", "m", ""), info);
    }

    private void tapQq() {
        // Clears any saved user first, so the isLogin wait in the tests reflects the QQ login
        // alone.
        UserManager.clearUser();
        ((ViewGroup) login.findViewById(R.id.ll_loginTypte)).getChildAt(1).performClick();
    }

    private static boolean logged(String event, String operId) throws Exception {
        // Each entry is scanned as text. The event must appear quoted and the operator id
        // anywhere, so entries stored as strings or as JSON objects both match.
        JSONArray entries = state().getJSONObject("log").getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            String entry = entries.get(i).toString();
            if (entry.contains("\"" + event + "\"") && entry.contains(operId)) {
                return true;
            }
        }
        return false;
    }
}
