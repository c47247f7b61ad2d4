/*
 * Robolectric tests that drive the cash loan from the home screen's loan tab through the card,
 * credit-check, signing and repayment screens against StubBackend, whose JSON state each test
 * seeds and then reads back. setUp writes the seed and a session, then signs in; every test opens
 * the tab with loanTab, follows each screen the app starts with next, and reads labels with text
 * or until. Server effects are checked through state and user, which re-read the backend's whole
 * state on every call. Dialogs are found as ShadowDialog's latest shown one, and tearDown ends the
 * home screen so that its broadcast receivers do not outlive the test.
 */
package com.belrelix.pay.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.business.activity.BorrowRecordActivity;
import com.belrelix.pay.business.activity.ContactAuthActivity;
import com.belrelix.pay.business.activity.CreditActivity;
import com.belrelix.pay.business.activity.IdentityAuthActivity;
import com.belrelix.pay.business.activity.PhoneAuthActivity;
import com.belrelix.pay.business.activity.ProtocolWebViewActivity;
import com.belrelix.pay.business.activity.RecordDetailActivity;
import com.belrelix.pay.business.activity.WorkAuthActivity;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.instalments.activity.BindingCardActivity;
import com.belrelix.pay.instalments.activity.CardNumerActivity;
import com.belrelix.testing.Device;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** B1-B4: the cash loan from the app's start (loan tab) against the stand-in /c/pdl gateway. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {

    /**
     * The backend keys the user, the bank cards and the session by this phone, and the keys below
     * are built from it. setUp reads getJSONArray(PHONE) from the seed file, so a new value needs
     * a matching entry there.
     */
    static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // The relative path resolves against the working directory, so the tests have to run from
        // the module's root.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed-loan.json")), "UTF-8"));
        StubBackend.set("loan", seed.getJSONObject("loan").toString());
        // The card array is copied from the loan section of the seed to the top-level key
        // "bank_cards.<PHONE>", the key that b3 later extends with a second card at index 1.
        StubBackend.set("bank_cards." + PHONE, seed.getJSONObject("loan").getJSONObject("bank_cards").getJSONArray(PHONE).toString());
        StubBackend.set("guide", "null");
        StubBackend.set("globalconfig.show.pdl", "1");
        // Values are JSON text, so the phone the session maps to needs its own quotes; the session
        // id must match the sid passed to Launch.signedIn below.
        StubBackend.set("sessions.loan-sid", "\"" + PHONE + "\"");
        PrefrenceUtils.put("checked", true);
        // Signs in with the same phone and session id "loan-sid" set just above, so the app's
        // requests resolve to the seeded user.
        Launch.signedIn(PHONE, "10001", "loan-sid");
    }

    /**
     * Set by loanTab and left null when a test fails before reaching it, which tearDown checks.
     */
    private org.robolectric.android.controller.ActivityController<HomeActivity> homeController;

    /**
     * The loan tab's receivers are registered with the process-wide LocalBroadcastManager: the home screen ends with
     * the test.
     */
    @org.junit.After
    public void tearDown() {
        if (homeController != null) {
            // Walks the activity through pause and stop before destroy, the order of Android's
            // lifecycle, so its teardown code runs as it would on a device.
            homeController.pause().stop().destroy();
        }
    }

    /** Launch -> home -> the loan tab. */
    private HomeActivity loanTab() throws Exception {
        homeController = Launch.toHomeScreen(HomeActivity.class);
        HomeActivity home = homeController.get();
        // The home screen opens on another tab; clicking this radio button switches it to the loan
        // tab, which holds both the borrow form and the loan detail.
        home.findViewById(R.id.rb_business).performClick();
        return home;
    }

    /**
     * Robolectric records a started screen but does not create it, so this waits for the intent
     * `from` started, checks its class and builds that screen with setup (create, start, resume).
     * getNextStartedActivity removes the intent from the queue, so each started screen is taken
     * only once; the one-element array lets the lambda hand the intent out.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private static String text(Activity a, int id) {
        // On the home screen the form and the loan detail can hold views with the same id
        // (tv_bankcard is read from the form in b1 and from the detail in b3), so the search is
        // limited to one of them: these four ids to BorrowViewDetail, every other id to
        // BorrowView. Other screens search their whole window.
        View in = a instanceof HomeActivity ? (id == R.id.tv_money || id == R.id.tv_total || id == R.id.btn_start
                || id == R.id.tv_auth_state ? loanDetail(a) : form(a)) : a.getWindow().getDecorView();
        TextView view = in == null ? null : in.findViewById(id);
        // A missing subtree or view yields "" rather than an exception, so until keeps polling
        // while the tab is still loading.
        return view == null ? "" : view.getText().toString();
    }

    /** The first view of that class on the screen (the loan tab holds both the borrow form and the loan detail). */
    private static View find(View root, Class<?> type) {
        // Depth-first and pre-order: the root is tested before its children, and children in their
        // index order, so the first match in layout order wins.
        if (type.isInstance(root)) {
            return root;
        }
        // The instanceof check in the loop condition skips the loop for a leaf view, which then
        // falls through to null.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View form(Activity home) {
        return find(home.getWindow().getDecorView(), com.belrelix.pay.business.view.BorrowView.class);
    }

    private static View loanDetail(Activity home) {
        return find(home.getWindow().getDecorView(), com.belrelix.pay.business.view.BorrowViewDetail.class);
    }

    private static void until(String expected, Activity a, int id) throws Exception {
        try {
            // Polls until the label equals the expected text; when the wait ends in an
            // AssertionError, assertEquals repeats the check so the failure shows both the
            // expected and the actual text.
            Wait.until(() -> expected.equals(text(a, id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(a, id));
        }
    }

    private static JSONObject state() throws Exception {
        // Parses the backend's whole state again on each call, so an object kept from an earlier
        // call does not see later changes; the tests call it again inside each wait.
        return new JSONObject(StubBackend.state());
    }

    private static JSONObject user() throws Exception {
        // The user's record lives under loan.users.<PHONE>; its check objects and *_auth_status
        // fields are what the app's submissions change.
        return state().getJSONObject("loan").getJSONObject("users").getJSONObject(PHONE);
    }

    private static Dialog dialog(int withView) throws Exception {
        // The latest dialog may be an earlier one still on screen, so the wait also needs it to be
        // showing and to contain the given view id, which identifies the dialog meant.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(withView) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * value is an index into the picker's list, not the value shown: in b1, index 7 picks 14 days.
     */
    private static void pick(Dialog picker, int value) {
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(value);
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    private static void toast(String expected) throws Exception {
        // Same pattern as until, for the text of the latest toast.
        try {
            Wait.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void b1LoanWithACardBoundFromTheFormAfterAWrongSmsCode() throws Exception {
        // Marks the job, contact and phone checks done on the server, so the credit screen shows
        // them done and enables its next button.
        for (String check : new String[]{"job", "contact", "phone"}) {
            StubBackend.set("loan.users." + PHONE + "." + check + "_auth_status", "1");
        }
        HomeActivity home = loanTab();
        // Waits for the seeded card on the form before tapping, so the card dialog opens with the
        // cards loaded.
        until("招商银行 (1234)", home, R.id.tv_bankcard);
        form(home).findViewById(R.id.ll_bankcard).performClick();
        dialog(R.id.ll_select).findViewById(R.id.ll_select).performClick();      // a new card, bound in the app
        CardNumerActivity number = next(home, CardNumerActivity.class);
        ((EditText) number.findViewById(R.id.card_owner_et)).setText("张三");
        ((EditText) number.findViewById(R.id.card_number_et)).setText("6217000000000006");
        ((EditText) number.findViewById(R.id.owner_id_et)).setText("110101199001011237");
        number.findViewById(R.id.if_agree).performClick();
        number.findViewById(R.id.bottom_btn).performClick();
        // The dialog shown after the card form's next button; its positive button goes on to the
        // binding screen.
        dialog(R.id.positive_btn).findViewById(R.id.positive_btn).performClick();
        BindingCardActivity binding = next(number, BindingCardActivity.class);
        ((EditText) binding.findViewById(R.id.card_phone_et)).setText(PHONE);
        binding.findViewById(R.id.code_btn).performClick();
        // Waits for the backend to record the bind request, then reads the code it issued, as the
        // user would read the SMS.
        Wait.until(() -> state().getJSONObject("card_binds").has(PHONE));
        String bind = state().getJSONObject("card_binds").getJSONObject(PHONE).getString("captcha");
        ((EditText) binding.findViewById(R.id.captcha_et)).setText(bind);
        binding.findViewById(R.id.binding_btn).performClick();
        Wait.until(number::isFinishing);                              // the binding broadcast closes the card screens
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // and the form has reloaded its cards
        form(home).findViewById(R.id.ll_bankcard).performClick();
        ((ListView) dialog(R.id.lv_bankcard).findViewById(R.id.lv_bankcard)).performItemClick(null, 1, 1);
        until("中国建设银行 (0006)", home, R.id.tv_bankcard);
        until("实际还款(元) 2088.00", home, R.id.tv_repayment);   // 2000 + 28 days * 1.00 + 3% service
        form(home).findViewById(R.id.ll_repaymentday).performClick();
        pick(dialog(R.id.options1), 7);                                             // 14 days
        // 2000 + 14 days * 1.00 + 3% of 2000 (60) = 2074.00.
        until("实际还款(元) 2074.00", home, R.id.tv_repayment);
        // The latest /c/pdl request the backend recorded carried loan_days "14", so the new term
        // reached the server as well as the label.
        assertEquals("14", state().getJSONObject("last").getJSONObject("/c/pdl").getString("loan_days"));

        form(home).findViewById(R.id.btn_repayment).performClick();
        CreditActivity credit = next(home, CreditActivity.class);
        // Phone is one of the three checks set done above; the identity check is done in the seed.
        until("已完成", credit, R.id.tv_phone);
        assertTrue(credit.findViewById(R.id.btn_next).isEnabled());
        assertEquals("《易贷现金贷用户协议》", text(credit, R.id.tv_userPre));
        credit.findViewById(R.id.tv_userPre).performClick();
        assertEquals("易贷现金贷用户协议", text(next(credit, ProtocolWebViewActivity.class), R.id.tv_title));
        credit.findViewById(R.id.loan_agreement).performClick();
        // The second link opens the same page class with the loan contract, whose HTML must carry
        // the amount and the term picked on the form.
        ProtocolWebViewActivity page = next(credit, ProtocolWebViewActivity.class);
        Wait.until(() -> shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data
                .contains("借款金额：2000.00元，借款期限：14天"));

        credit.findViewById(R.id.btn_next).performClick();
        Dialog sms = dialog(R.id.captcha_et);
        Wait.until(() -> state().getJSONObject("captchas").has(PHONE));
        String code = state().getJSONObject("captchas").getJSONObject(PHONE).getString("code");
        ((EditText) sms.findViewById(R.id.captcha_et)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_start).performClick();
        toast("验证码错误");
        // The refused code must not have created a contract.
        assertEquals(0, state().getJSONObject("loan").getJSONArray("contracts").length());

        credit.findViewById(R.id.btn_next).performClick();
        Dialog again = dialog(R.id.captcha_et);
        Wait.until(() -> state().getJSONObject("captchas").has(PHONE));
        // The current code's expiry is kept so that the wait below can tell when a new code has
        // replaced it.
        long first = state().getJSONObject("captchas").getJSONObject(PHONE).getLong("expires");
        // Advances the main looper's clock by 61 seconds so that the dialog's resend countdown
        // finishes and its code button can be tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));              // the countdown runs out
        again.findViewById(R.id.code_btn).performClick();                              // 重新获取 sends a new code
        Wait.until(() -> state().getJSONObject("captchas").getJSONObject(PHONE).getLong("expires") != first);
        ((EditText) again.findViewById(R.id.captcha_et)).setText(state().getJSONObject("captchas").getJSONObject(PHONE).getString("code"));
        again.findViewById(R.id.btn_start).performClick();
        // A correct code ends the credit screen.
        Wait.until(credit::isFinishing);
        JSONObject loan = state().getJSONObject("loan").getJSONArray("contracts").getJSONObject(0);
        // Amounts are stored in cents: 200000 is the 2000.00 borrowed.
        assertEquals(200000, loan.getInt("loan_amount"));
        assertEquals(14, loan.getInt("loan_days"));
        // The contract uses the card bound in this test, whose number ends in 0006.
        assertEquals("0006", loan.getString("user_bank_card_no"));
        until("2000.00", home, R.id.tv_money);
        until("2074.00元", home, R.id.tv_total);
    }

    @Test
    public void b1TheFormShowsItsRateLoggedOut() throws Exception {
        // Logged out, the form shows the same figures: 2088.00 is 2000 + 28 days * 1.00 + 60
        // service.
        UserManager.clearUser();
        HomeActivity home = loanTab();
        until("实际还款(元) 2088.00", home, R.id.tv_repayment);
        assertEquals("实际到账(元) 2000", text(home, R.id.tv_totalmoney));
        assertFalse(home.isFinishing());
    }

    /** Taps an ID photo; the camera writes a 2560 x 1920 JPEG to the file the app named and answers RESULT_OK. */
    private static File photo(Activity identity, int view) throws Exception {
        // The tap starts the camera for a result; the queued intent is taken, checked to be an
        // image capture and answered.
        identity.findViewById(view).performClick();
        Intent camera = shadowOf(identity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(Device.answer(identity, camera));
        // The photo's file is the path the app put in EXTRA_OUTPUT, which the tests use to find
        // its compressed copy and its uploaded object.
        return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    @Test
    public void b2CreditChecksEachChangeTheStatusAndTheLivenessLicenceIsRefused() throws Exception {
        HomeActivity home = loanTab();
        until("招商银行 (1234)", home, R.id.tv_bankcard);
        form(home).findViewById(R.id.btn_repayment).performClick();
        CreditActivity credit = next(home, CreditActivity.class);
        // The identity check is done in the seed and the job check is not, so next stays disabled.
        until("已完成", credit, R.id.tv_identity);
        assertEquals("未完成", text(credit, R.id.tv_job));
        assertFalse(credit.findViewById(R.id.btn_next).isEnabled());

        credit.findViewById(R.id.ll_identity).performClick();
        IdentityAuthActivity identity = next(credit, IdentityAuthActivity.class);
        until("张三", identity, R.id.et_name);
        // the stored photo, not the 4 px loading or failed one
        ImageView stored = identity.findViewById(R.id.iv_front);
        Wait.until(() -> stored.getDrawable() != null && stored.getDrawable().getIntrinsicWidth() > 4);
        // The liveness step is refused: only a toast, and peekNextStartedActivity shows that no
        // screen was started (peek leaves the queue as it is).
        identity.findViewById(R.id.iv_faceid).performClick();
        toast(identity.getString(R.string.meglive_auth_failed));
        assertTrue(shadowOf(identity).peekNextStartedActivity() == null);

        // Name and ID are emptied first, so the values checked after the front photo can only have
        // come from the OCR answer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((EditText) identity.findViewById(R.id.et_name)).setText("");
        ((EditText) identity.findViewById(R.id.et_idcard)).setText("");
        File front = photo(identity, R.id.iv_front);
        toast("身份证正面照片识别成功");
        assertEquals("张三", text(identity, R.id.et_name));                  // from the OCR of the uploaded photo
        assertEquals("110101199001011237", text(identity, R.id.et_idcard));
        // The app sends a copy named compress_<photo name> in its cache directory; only the bounds
        // are decoded to read its size.
        File sent = new File(identity.getCacheDir(), "compress_" + front.getName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getPath(), size);
        assertEquals(1280, size.outWidth);                                 // 2560 x 1920 halved
        JSONObject put = state().getJSONObject("loan").getJSONObject("objects").getJSONObject("idcard/" + front.getName());
        // The uploaded object's size equals the compressed copy's, so the copy and not the
        // original photo was uploaded.
        assertEquals(sent.length(), put.getLong("size"));
        assertEquals("loan-idcard", put.getString("bucket"));
        File reverse = photo(identity, R.id.iv_reverse);
        toast("身份证反面照片识别成功");
        assertTrue(state().getJSONObject("loan").getJSONObject("objects").has("idcard/" + reverse.getName()));
        identity.findViewById(R.id.btn_commit).performClick();
        toast("请进行活体认证");                                              // a new front photo wants the refused liveness
        // The refused commit left the stored front photo as the seed's.
        assertEquals("idcard/seed-front.jpg", user().getJSONObject("identity").getString("user_id_pos_photo"));

        credit.findViewById(R.id.ll_job).performClick();
        WorkAuthActivity work = next(credit, WorkAuthActivity.class);
        // Waits for the job screen's detail request to reach the server before typing into its
        // fields.
        Wait.until(() -> state().getJSONObject("last").getJSONObject("/c/pdl").getString("api_url").contains("company/detail"));
        until("请选择", work, R.id.et_postion);                                // no saved job: no area yet
        ((EditText) work.findViewById(R.id.et_job)).setText("工程师");
        work.findViewById(R.id.llincome).performClick();
        pick(dialog(R.id.options1), 3);
        ((EditText) work.findViewById(R.id.et_company)).setText("北京某某科技有限公司");
        ((EditText) work.findViewById(R.id.et_companypos)).setText("中关村大街1号");
        ((EditText) work.findViewById(R.id.et_maile)).setText("hr@example.com");
        ((EditText) work.findViewById(R.id.et_phone)).setText("010-88886666");
        work.findViewById(R.id.btn_commit).performClick();
        toast("请输入所在地区");                                               // the area is not picked yet
        work.findViewById(R.id.ll_position).performClick();
        // Area index 0, which the server then stores as province 北京市.
        pick(dialog(R.id.options1), 0);
        work.findViewById(R.id.btn_commit).performClick();
        Wait.until(work::isFinishing);
        assertEquals("北京市", user().getJSONObject("job").getString("company_address_province"));
        assertEquals("工程师", user().getJSONObject("job").getString("job_title"));
        assertEquals(1, user().getInt("job_auth_status"));

        // Registers Device.Contacts as the contacts provider, so the contact picks below are
        // answered from its rows.
        Robolectric.setupContentProvider(Device.Contacts.class, ContactsContract.AUTHORITY);
        credit.findViewById(R.id.ll_contact).performClick();
        ContactAuthActivity contact = next(credit, ContactAuthActivity.class);
        Wait.until(() -> state().getJSONObject("last").getJSONObject("/c/pdl").getString("api_url").contains("contact/detail"));
        for (int i = 1; i <= 2; i++) {
            // Each linkman row starts a contact pick for a result; Device answers it and
            // Device.pick chooses contact 1 or 2.
            contact.findViewById(i == 1 ? R.id.ll_link1 : R.id.ll_link2).performClick();
            assertTrue(Device.answer(contact, shadowOf(contact).getNextStartedActivityForResult().intent));
            Device.pick(String.valueOf(i));
        }
        contact.findViewById(R.id.btn_commit).performClick();
        Wait.until(contact::isFinishing);
        assertEquals("13900139001", user().getJSONObject("contact").getString("user_linkman_mobile"));
        assertEquals(1, user().getInt("contact_auth_status"));

        // A new credit screen built from the same intent loads the statuses from the server again.
        CreditActivity resumed = Robolectric.buildActivity(CreditActivity.class, credit.getIntent()).setup().get();
        until("已完成", resumed, R.id.tv_contact);                        // the statuses follow the checks
        assertEquals("已完成", text(resumed, R.id.tv_job));
        assertEquals("未完成", text(resumed, R.id.tv_phone));
        resumed.findViewById(R.id.ll_phone).performClick();
        PhoneAuthActivity phone = next(resumed, PhoneAuthActivity.class);
        ((EditText) phone.findViewById(R.id.tv_servicephone)).setText("135790");
        phone.findViewById(R.id.btn_commit).performClick();
        Dialog sms = dialog(R.id.verify_et);
        // The phone check's SMS round is recorded on the user; its code is read from there.
        Wait.until(() -> user().has("phone_round"));
        ((EditText) sms.findViewById(R.id.verify_et)).setText(user().getJSONObject("phone_round").getString("code"));
        sms.findViewById(R.id.positive_btn).performClick();
        Wait.until(phone::isFinishing);
        toast("认证成功");
        assertEquals(1, new JSONObject(StubBackend.state()).getJSONObject("loan").getJSONObject("users")
                .getJSONObject(PHONE).getInt("phone_auth_status"));
        // With all four checks done, a freshly built credit screen enables next.
        CreditActivity back = Robolectric.buildActivity(CreditActivity.class, credit.getIntent()).setup().get();
        until("已完成", back, R.id.tv_phone);
        assertTrue(back.findViewById(R.id.btn_next).isEnabled());
    }

    /** A granted loan of 1000 yuan for 7 days applied for now. */
    private static void grantedLoan() throws Exception {
        // One contract of 100000 cents (1000.00) for 7 days, applied for at the current time;
        // bank_token names the card it is tied to, which the next test overwrites.
        StubBackend.set("loan.contracts", "[{\"id\":1,\"contract_no\":\"PDL1\",\"phone\":\"" + PHONE + "\",\"apply_time\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\",\"loan_amount\":100000,\"loan_days\":7,"
                + "\"status\":41,\"bank_token\":\"BT-13800138000-1\",\"user_bank_name\":\"招商银行\",\"user_bank_card_no\":\"1234\"}]");
    }

    @Test
    public void b3RepaymentOfTheLoanStaysUnpaidUntilPaid() throws Exception {
        grantedLoan();
        // Adds a second card at index 1 of the user's card array.
        StubBackend.set("bank_cards." + PHONE + ".1", "{\"bindid\":\"LB2\",\"bankcode\":\"ICBC\",\"card_name\":\"工商银行储蓄卡\","
                + "\"card_top\":\"622202\",\"card_last\":\"5678\",\"bank_card_token\":\"BT-13800138000-2\",\"phone\":\"" + PHONE + "\"}");
        HomeActivity home = loanTab();
        until("1000.00", home, R.id.tv_money);
        // 1000 + 7 days * 0.50 + 30 service = 1033.50.
        until("立即还款 1033.50元", home, R.id.btn_start);   // 1000 + 7 * 0.50 + 30 service
        assertEquals("借款金额", ((TextView) loanDetail(home).findViewById(R.id.tvBorrowNum)).getText().toString());
        loanDetail(home).findViewById(R.id.ll_repayment).performClick();
        ListView cards = dialog(R.id.lv_bankcard).findViewById(R.id.lv_bankcard);
        cards.performItemClick(null, 1, 1);   // the second card, as chosen in the list
        loanDetail(home).findViewById(R.id.btn_start).performClick();
        Dialog sms = dialog(R.id.captcha_et);
        // The backend keys each repayment by its business id; the single key is taken from the
        // map.
        Wait.until(() -> state().getJSONObject("loan").getJSONObject("pays").length() == 1);
        String busi = state().getJSONObject("loan").getJSONObject("pays").keys().next();
        JSONObject pay = state().getJSONObject("loan").getJSONObject("pays").getJSONObject(busi);
        // 103350 cents is the 1033.50 on the button, charged to the second card's token.
        assertEquals(103350, pay.getInt("amount"));
        assertEquals("BT-13800138000-2", pay.getString("bank_token"));
        ((EditText) sms.findViewById(R.id.captcha_et)).setText(pay.getString("code"));
        sms.findViewById(R.id.btn_start).performClick();
        Wait.until(() -> state().getJSONObject("loan").getJSONObject("pays").getJSONObject(busi).getBoolean("confirmed"));
        Wait.settle(200);
        // Settles and advances the looper 5 seconds, time for the screen to ask the server for the
        // repayment's status.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        until("1033.50元还款中", home, R.id.btn_start);
        assertEquals("还款到账中", text(home, R.id.tv_auth_state));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Wait.settle(300);
        // Another 5 seconds later the label has not changed while the server still has the
        // repayment unpaid.
        assertEquals("还款到账中", text(home, R.id.tv_auth_state));   // billing stays unpaid

        StubBackend.set("loan.pays." + busi + ".paid", "true");        // the test's own call marks it paid
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The next poll after the paid flag is set shows the loan repaid.
        until("已还款", home, R.id.tv_auth_state);
    }

    @Test
    public void b3TheSavedCardShownIsTheOneChargedAndARemovedOneIsNotShown() throws Exception {
        grantedLoan();
        StubBackend.set("loan.contracts.0.bank_token", "\"BT-gone\"");   // the server reports no repayment card
        StubBackend.set("bank_cards." + PHONE + ".1", "{\"bindid\":\"LB2\",\"bankcode\":\"ICBC\",\"card_name\":\"工商银行储蓄卡\","
                + "\"card_top\":\"622202\",\"card_last\":\"5678\",\"bank_card_token\":\"BT-13800138000-2\",\"phone\":\"" + PHONE + "\"}");
        PrefrenceUtils.put("bankcard_index", 1);                           // the card chosen last time
        HomeActivity home = loanTab();
        until("立即还款 1033.50元", home, R.id.btn_start);
        // The server names no known card, so the saved index 1 picks the card ending 5678.
        assertTrue(((TextView) loanDetail(home).findViewById(R.id.tv_bankcard)).getText().toString().contains("5678"));
        loanDetail(home).findViewById(R.id.btn_start).performClick();
        Wait.until(() -> state().getJSONObject("loan").getJSONObject("pays").length() == 1);
        String busi = state().getJSONObject("loan").getJSONObject("pays").keys().next();
        // The card shown is the card charged.
        assertEquals("BT-13800138000-2", state().getJSONObject("loan").getJSONObject("pays").getJSONObject(busi).getString("bank_token"));

        PrefrenceUtils.put("bankcard_index", 2);                           // past the end: that card was removed
        // The binding broadcast makes the loan detail reload its cards; with the saved index 2
        // beyond the two cards, it shows the pick prompt instead of a card.
        com.belrelix.commonlibrary.commonutil.SystemUtils.getLocalBroadcastManager(home).sendBroadcast(new Intent("action_binding_success"));
        Wait.until(() -> "选择储蓄银行卡".equals(((TextView) loanDetail(home).findViewById(R.id.tv_bankcard)).getText().toString()));
    }

    @Test
    public void b4LoanHistoryListsTheLoansAndShowsOne() throws Exception {
        grantedLoan();
        HomeActivity home = loanTab();
        until("1000.00", home, R.id.tv_money);
        loanDetail(home).findViewById(R.id.tv_record).performClick();
        BorrowRecordActivity records = next(home, BorrowRecordActivity.class);
        // The pull-to-refresh widget wraps the ListView that holds the rows.
        ListView list = ((com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView) records
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits for at least one row besides the header and footer views.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(1, new JSONArray(state().getJSONObject("loan").getJSONArray("contracts").toString()).length());
        // The first data row sits right after the header views.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        RecordDetailActivity detail = next(records, RecordDetailActivity.class);
        until("待还款", detail, R.id.tv_state);
        // The record detail shows the granted loan's 1000.00 and its total of 1033.50.
        assertEquals("1000.00元", text(detail, R.id.tv_borrow_count));
        assertEquals("1033.50元", text(detail, R.id.tv_money_sum));
        assertEquals("应还总额", text(detail, R.id.tv_repaymentmoney));
    }
}
