/*
 * Tests the signed-in user's screens. Each test starts from Screens.signedIn, which creates the
 * server account and session and saves the user in the app. It then opens the screen under test
 * directly, with the extras that screen reads. Assertions check the server's accounts, sessions
 * and threepart sections as well as what UserManager holds, and many end by following the screen
 * that was started next. QQ authorisation is set through ShareSDK and cleared in tearDown.
 */
package com.belrelix.loginlibrary.login;

import static com.belrelix.loginlibrary.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.activity.BindNewPhoneOrModifyPwdActivity;
import com.belrelix.loginlibrary.login.activity.ChangeBindPhoneActivity;
import com.belrelix.loginlibrary.login.activity.DevelopAcountActivity;
import com.belrelix.loginlibrary.login.activity.OriginalPwdModifyActivity;
import com.belrelix.loginlibrary.login.activity.UserIdEditActivitty;
import com.belrelix.loginlibrary.login.activity.UserInfoActivity;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** L6-L10: the signed-in user's screens (password, phone, details, logout and cancellation, third-party links). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HfqApplication.class)
public class UserInfoTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ShareSDK.setAuthorisedAccount(QQ.NAME, null, null);
    }

    @Test
    public void l6ThePasswordChangesWithTheOldOne() throws Exception {
        signedIn("13700137010", "20010", "old111");
        // Opened with the signed-in phone as its Phone extra.
        OriginalPwdModifyActivity modify = open(OriginalPwdModifyActivity.class, new Intent().putExtra("Phone", "13700137010"));
        type(modify, R.id.et_original_pwd, "old111");
        type(modify, R.id.et_new_pwd, "new222");
        tap(modify, R.id.btn_finish);
        // The toast marks the request as done; only then is the stored password compared.
        Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EncryptUtils.Encrypt("new222", ""), account("13700137010").getString("password"));
        // Passes only if the screen went on to UserInfoActivity.
        next(modify, UserInfoActivity.class);
    }

    @Test
    public void l7ThePhoneIsRebound() throws Exception {
        signedIn("13700137011", "20011", "abc123");
        BindNewPhoneOrModifyPwdActivity bind = open(BindNewPhoneOrModifyPwdActivity.class,
                new Intent().putExtra("Phone", "13700137011").putExtra("from", "userInfo"));
        type(bind, R.id.et_phone, "13700137012");
        tap(bind, R.id.btn_next);
        // The captcha is answered for the new phone, not the current one.
        answerImageCaptcha("13700137012");
        Wait.until(() -> text(bind, R.id.tv_hint).equals("短信验证码已发出，请注意查收"));
        animate();
        ChangeBindPhoneActivity change = next(bind, ChangeBindPhoneActivity.class);
        type(change, R.id.et_code, smsCode("13700137012"));
        tap(change, R.id.login_btn);
        Wait.until(() -> shadowOf(change).peekNextStartedActivity() != null);
        // The user id moves to the new phone, the old phone's account disappears, and the app's
        // saved phone follows.
        assertEquals("20011", account("13700137012").getString("user_id"));
        assertNull(account("13700137011"));
        assertEquals("13700137012", UserManager.getUserPhone());
        next(change, UserInfoActivity.class);
    }

    @Test
    public void l8TheDetailsShowAndTheNameIsFilledIn() throws Exception {
        signedIn("13700137013", "20013", "abc123");
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        // The phone shows with its middle four digits masked. The wait ends once the details have
        // loaded.
        Wait.until(() -> text(info, R.id.userPhone_tv).equals("137****7013"));
        // An empty name on the server shows as a not-filled placeholder.
        assertEquals("未填写", text(info, R.id.username_tv));
        tap(info, R.id.rl_username);
        UserIdEditActivitty edit = next(info, UserIdEditActivitty.class);
        type(edit, R.id.username_et, "李四");
        tap(edit, R.id.confirm_btn);
        // The edit screen finishes once the name is saved.
        Wait.until(edit::isFinishing);
        assertEquals("李四", account("13700137013").getString("name"));
    }

    @Test
    public void l9LogoutEndsTheSession() throws Exception {
        signedIn("13700137014", "20014", "abc123");
        UserInfoActivity info = loaded("137****7014");
        tapText(info.getWindow().getDecorView(), "退出登录");
        tapText(dialog(), info.getString(R.string.positive_button));
        // Asserted right after the confirm, without a wait, so the app must clear the user at
        // once. Removal of the server session is awaited separately below.
        assertFalse(UserManager.isLogin());
        Wait.until(() -> !state().getJSONObject("sessions").has("sid13700137014"));
    }

    @Test
    public void l9CancellationRemovesTheAccount() throws Exception {
        signedIn("13700137015", "20015", "abc123");
        UserInfoActivity info = loaded("137****7015");
        tapText(info.getWindow().getDecorView(), "注销账户");
        // Cancellation is confirmed with the logout_button string, not positive_button as for
        // logout.
        tapText(dialog(), info.getString(R.string.logout_button));
        Wait.until(() -> account("13700137015") == null);
        Wait.until(() -> !UserManager.isLogin());
    }

    @Test
    public void l10AQqAccountIsBoundAndUnbound() throws Exception {
        signedIn("13700137016", "20016", "abc123");
        // Seeds a WeChat link so its nickname shows, which is how the test knows the screen has
        // loaded its links.
        StubBackend.set("threepart.wx.wx-openid-16", "{\"phone\":\"13700137016\",\"nick_name\":\"微信16\"}");
        DevelopAcountActivity links = open(DevelopAcountActivity.class, new Intent());
        Wait.until(() -> text(links, R.id.tv_weChatNickname).equals("微信16"));
        // QQ starts unbound, showing the goto_bind text.
        assertEquals(links.getString(R.string.goto_bind), text(links, R.id.tv_qqBindState));
        HashMap<String, Object> info = new HashMap<>();
        info.put("nickname", "小Q");
        info.put("gender", "男");
        info.put("figureurl_qq_2", "");
        info.put("city", "");
        info.put("province", "");
        // Authorises the QQ account with ShareSDK before the bind tap, which picks it up.
        ShareSDK.setAuthorisedAccount(QQ.NAME, new PlatformDb("qq-openid-16", "t", "小Q", "m", ""), info);
        tap(links, R.id.tv_qqBindState);
        Wait.until(() -> text(links, R.id.tv_qqBindState).equals("解除绑定"));
        assertEquals("小Q", text(links, R.id.tv_qqNickname));
        // Binding stores the open id under threepart.qq together with the user's phone.
        assertEquals("13700137016", state().getJSONObject("threepart").getJSONObject("qq").getJSONObject("qq-openid-16").getString("phone"));
        tap(links, R.id.tv_qqBindState);
        // Unbinding asks for confirmation in a dialog before the request is sent.
        tapText(dialog(), links.getString(R.string.positive_button));
        Wait.until(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(state().getJSONObject("threepart").getJSONObject("qq").has("qq-openid-16"));
    }

    private UserInfoActivity loaded(String shownPhone) throws Exception {
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        // Returns only after the masked phone has appeared, so callers act on a loaded screen.
        Wait.until(() -> text(info, R.id.userPhone_tv).equals(shownPhone));
        return info;
    }
}
