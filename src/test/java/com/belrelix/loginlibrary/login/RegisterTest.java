/*
 * Walks the register and forgotten-password flows. codeSent opens RegisterActivity (with the
 * forgetPassWorld action for a reset), types the phone and answers the image captcha. codeChecked
 * then types the server's SMS code to reach SetPwdActivity. The helpers must run in that order.
 * Each waits for a hint or a started screen and lets the hint animation finish before following
 * with next. Results are checked against UserManager and the password stored for the account.
 */
package com.belrelix.loginlibrary.login;

import static com.belrelix.loginlibrary.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.activity.LoginActivity;
import com.belrelix.loginlibrary.login.activity.RegistGetVerifyCodeActivity;
import com.belrelix.loginlibrary.login.activity.RegisterActivity;
import com.belrelix.loginlibrary.login.activity.SetPwdActivity;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * L4-L5: registering and resetting a forgotten password (RegisterActivity -> RegistGetVerifyCodeActivity ->
 * SetPwdActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HfqApplication.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void l4RegisterSetsThePasswordAndLogsIn() throws Exception {
        RegistGetVerifyCodeActivity verify = codeSent(new Intent(), "13700137001");
        // Types a code certain to differ from the real one: 111111 when the server drew 000000,
        // otherwise 000000.
        type(verify, R.id.et_code, smsCode("13700137001").equals("000000") ? "111111" : "000000");
        tap(verify, R.id.btn_next);
        Wait.until(() -> text(verify, R.id.tv_hint).equals("验证码错误"));
        // Lets the error hint run out before the right code is typed on the same screen.
        animate();
        SetPwdActivity setPwd = codeChecked(verify, "13700137001");
        type(setPwd, R.id.et_passworld, "pass1234");
        tap(setPwd, R.id.btn_finish);
        Wait.until(UserManager::isLogin);
        assertEquals("13700137001", UserManager.getUserPhone());
        // The server keeps the password as EncryptUtils.Encrypt with an empty second argument, so
        // the same call rebuilds the expected value.
        assertEquals(EncryptUtils.Encrypt("pass1234", ""), account("13700137001").getString("password"));
    }

    @Test
    public void l5AForgottenPasswordIsReplacedAndLoginFollows() throws Exception {
        // The account must exist with an old password for the reset to have something to replace.
        makeAccount("13700137002", "20002", "old111");
        SetPwdActivity setPwd = codeChecked(codeSent(new Intent("forgetPassWorld"), "13700137002"), "13700137002");
        type(setPwd, R.id.et_passworld, "new222");
        tap(setPwd, R.id.btn_finish);
        // After a reset the screen leads to LoginActivity instead of logging the user in.
        Wait.until(() -> shadowOf(setPwd).peekNextStartedActivity() != null);
        next(setPwd, LoginActivity.class);
        assertEquals(EncryptUtils.Encrypt("new222", ""), account("13700137002").getString("password"));
    }

    @Test
    public void anUnregisteredPhoneHasNoPasswordToReset() throws Exception {
        RegisterActivity forgot = open(RegisterActivity.class, new Intent("forgetPassWorld"));
        type(forgot, R.id.phone_et, "13700137099");
        tap(forgot, R.id.btn_next);
        Wait.until(() -> text(forgot, R.id.tv_hint).equals("用户不存在"));
    }

    @Test
    public void anExpiredSmsCodeIsRefused() throws Exception {
        // Seeds the code straight into the server with an expires field of 1, skipping the captcha
        // steps; the screen must then report the code as expired.
        StubBackend.set("captchas.13700137004", "{\"code\":\"123456\",\"type\":\"1\",\"expires\":1}");
        RegistGetVerifyCodeActivity verify = codeTyped("13700137004", "123456");
        Wait.until(() -> text(verify, R.id.tv_hint).equals("验证码已过期，请重新获取"));
    }

    /** Types the phone, answers the image captcha: the screen to type the SMS code. */
    private RegistGetVerifyCodeActivity codeSent(Intent intent, String phone) throws Exception {
        RegisterActivity register = open(RegisterActivity.class, intent);
        type(register, R.id.phone_et, phone);
        tap(register, R.id.btn_next);
        answerImageCaptcha(phone);
        Wait.until(() -> text(register, R.id.tv_hint).equals("短信验证码已发出，请注意查收"));
        animate();
        return next(register, RegistGetVerifyCodeActivity.class);
    }

    /** Types the SMS code: the screen to set the password. */
    private SetPwdActivity codeChecked(RegistGetVerifyCodeActivity verify, String phone) throws Exception {
        type(verify, R.id.et_code, smsCode(phone));
        tap(verify, R.id.btn_next);
        // The screen may show a success hint before starting the next screen. Either outcome ends
        // the wait, and animate then lets the screen move on.
        Wait.until(() -> shadowOf(verify).peekNextStartedActivity() != null || text(verify, R.id.tv_hint).equals("注册成功"));
        animate();
        return next(verify, SetPwdActivity.class);
    }

    private RegistGetVerifyCodeActivity codeTyped(String phone, String code) {
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        // Opens the code screen directly with the phone extra, without the register screen before
        // it.
        RegistGetVerifyCodeActivity verify = open(RegistGetVerifyCodeActivity.class, intent);
        type(verify, R.id.et_code, code);
        tap(verify, R.id.btn_next);
        return verify;
    }
}
