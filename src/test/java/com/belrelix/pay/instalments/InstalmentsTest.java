/*
 * Robolectric tests of the instalment contracts tab, the payment screens and the bank card
 * screens, run against StubBackend with a signed-in user. Unlike a plain Robolectric test, the
 * class keeps its own screen stack: start builds each started screen, and step advances the main
 * looper, builds the top screen's next started screen and pops finishing ones, handing results
 * down and resuming the screen revealed. until repeats step until the top screen has the wanted
 * class, and tap and type call settle so the app's work runs. Charges and binds are read from the
 * backend's state, and the tests set a charge's status there to move the payment on.
 */
package com.belrelix.pay.instalments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.AppApplication;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.home.activity.WebViewActivity;
import com.belrelix.pay.instalments.activity.BankCardListActivity;
import com.belrelix.pay.instalments.activity.BindingCardActivity;
import com.belrelix.pay.instalments.activity.BondActivity;
import com.belrelix.pay.instalments.activity.CardNumerActivity;
import com.belrelix.pay.instalments.activity.ChooseCardActivity;
import com.belrelix.pay.instalments.activity.PayActivity;
import com.belrelix.pay.instalments.activity.PayCompletedActivity;
import com.belrelix.pay.instalments.activity.VoucherListActivity;
import com.belrelix.pay.instalments.activity.YeepayActivity;
import com.belrelix.pay.utils.BondDialog;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;
import com.pingplusplus.android.Pingpp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * P1-P6: from the launch intent to the contracts tab (or the mine tab) and through the payment and bank card
 * screens, against the stand-in server; the user is signed in (a session on the server, the user in the app).
 */
@RunWith(RobolectricTestRunner.class)
public class InstalmentsTest {

    /**
     * The two lists grow and shrink together: started.get(i) is how stack.get(i) was started,
     * which step needs for its request code and intent. Index 0 is the launch screen, which step
     * never removes.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // The seed is read from a path relative to the working directory, and each of its
        // top-level keys is written to the backend as JSON text.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed-instalments.json").toPath()),
                StandardCharsets.UTF_8));
        for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            StubBackend.set(key, seed.get(key).toString());
        }
        StubBackend.set("guide", "null");
        // The session id must be the one signed in with below, and it maps to the quoted phone.
        StubBackend.set("sessions.sid-p16", "\"13800138000\"");
        StubBackend.set("globalconfig.show.findhouse", "0"); // home opens on the contracts tab
        StubBackend.set("globalconfig.show.pdl", "0");
        PrefrenceUtils.put("checked", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppApplication.getDisplayedBondConList().clear(); // a new process: the list is static
        Launch.signedIn("13800138000", "10001", "sid-p16");
    }

    // ---- the screens, as the app starts and finishes them ----

    private void start(ShadowActivity.IntentForResult how) throws Exception {
        // The class is loaded by the name in the intent's component; asSubclass throws if it is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(how.intent.getComponent().getClassName()).asSubclass(Activity.class);
        started.add(how);
        // setup runs create, start and resume, so the new screen is on top and running when step
        // next looks at it.
        stack.add(Robolectric.buildActivity(type, how.intent).setup());
    }

    private Activity top() {
        // The last built screen; throws if the stack is empty, so home must be called first.
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the top screen is of that class (following started and finished screens). */
    private <T extends Activity> T until(Class<T> screen) throws Exception {
        // Each poll runs one step, so the app can start and finish screens until one of the wanted
        // class is on top.
        Wait.until(() -> {
            step();
            return screen.isInstance(top());
        });
        return screen.cast(top());
    }

    private void step() throws Exception {
        // Advances the main looper's clock 50 ms, so posted and delayed tasks up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Only the top screen's next started intent is taken, one per step; an intent without a
        // component (such as the camera or a browser) is left unhandled.
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            start(next);
        }
        // Walks from the top down to index 1, so a screen finishing under the top is removed as
        // well.
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                stack.remove(i).pause().stop().destroy();
                ShadowActivity.IntentForResult how = started.remove(i);
                // A started-for-result screen (request code 0 or more; the launch uses -1) hands
                // its result code and intent to the screen under it.
                if (how.requestCode >= 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(how.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                // Only when the removed screen was the top (i now equals the size) is the one
                // revealed restarted and resumed. With [home, pay, vouchers] and vouchers
                // finishing: vouchers is destroyed, pay gets its result and, as the new top, is
                // restarted and resumed.
                if (i == stack.size()) {
                    stack.get(i - 1).restart().resume();
                }
            }
        }
    }

    private void settle() throws Exception {
        // 20 steps of 50 ms looper time each (1 s in all), with 20 ms of real time between them,
        // so work on other threads such as HTTP calls can finish.
        for (int i = 0; i < 20; i++) {
            step();
            Thread.sleep(20);
        }
    }

    private HomeActivity home() throws Exception {
        // The package's launch intent, as a launcher would send it; the launch screen may pass
        // through other screens before home, which until follows.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrelix.pay");
        start(new ShadowActivity.IntentForResult(launch, -1, null));
        return until(HomeActivity.class);
    }

    private void tap(int id) throws Exception {
        // settle after the click lets the screen's requests and screen changes run before the test
        // reads on.
        top().findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private Dialog dialog() {
        // May be null, or a dialog already dismissed.
        return ShadowDialog.getLatestDialog();
    }

    private static JSONObject state() throws Exception {
        return new JSONObject(StubBackend.state());
    }

    /** The latest charge the server made (the test reads its order id and SMS code there, as its own call). */
    private static JSONObject latestCharge() throws Exception {
        // The charge with the largest time; on a tie the >= keeps the one iterated later. Returns
        // null when there are no charges.
        JSONObject charges = state().getJSONObject("charges");
        JSONObject latest = null;
        for (Iterator<String> k = charges.keys(); k.hasNext(); ) {
            JSONObject c = charges.getJSONObject(k.next());
            if (latest == null || c.getLong("time") >= latest.getLong("time")) {
                latest = c;
            }
        }
        return latest;
    }

    private static String latestOrderId() throws Exception {
        JSONObject charges = state().getJSONObject("charges");
        String id = null;
        for (Iterator<String> k = charges.keys(); k.hasNext(); ) {
            String key = k.next();
            // Same choice as latestCharge, but returns the key, which is the order id the status
            // is set under.
            if (id == null || charges.getJSONObject(key).getLong("time") >= charges.getJSONObject(id).getLong("time")) {
                id = key;
            }
        }
        return id;
    }

    private static JSONObject subpay(int i) throws Exception {
        // the server's own list, as the app's requests get it: the contracts tab reads it through listsubpay
        return state().getJSONArray("contracts").getJSONObject(0).getJSONArray("subpays").getJSONObject(i);
    }

    // ---- P1 ----

    @Test
    public void p1TheContractsTabShowsTheInstalmentDueAndNotThePaidDeposit() throws Exception {
        StubBackend.set("contracts.0.insallment_rate", "1.2"); // a rate with a fraction, as the model's field gives
        home();
        // Polls with step until the contracts tab shows the instalment's rent.
        Wait.until(() -> {
            step();
            return text(R.id.pay_info_rent).equals("2800.00");
        });
        assertEquals("2024.01.10", text(R.id.pay_info_repayment_date));
        assertEquals("2800.00", text(R.id.pay_info_rent));
        assertEquals("40.00", text(R.id.pay_info_service_charge));
        // The pay button is both enabled and shown for the instalment due.
        assertTrue(top().findViewById(R.id.top_btn).isEnabled() && top().findViewById(R.id.top_btn).isShown());
        // the deposit is paid
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BondDialog));
        // The push registration id the app reads from JPush was sent to the server's account for
        // the phone.
        String clientId = state().getJSONObject("accounts").getJSONObject("13800138000").getString("client_id");
        assertEquals(cn.jpush.android.api.JPushInterface.getRegistrationID(top()), clientId);
        assertEquals("1", PrefrenceUtils.getString("clientid", ""));
    }

    @Test
    public void p1WithoutAContractTheTabAsksWhetherTheUserHasApplied() throws Exception {
        StubBackend.set("contracts", "[]");
        home();
        Wait.until(() -> {
            step();
            // Waits for the server to record the tab's "has applied" request.
            return state().getJSONObject("last").has("/c/intent/api/ifapplied/");
        });
        settle();
        assertTrue(top().findViewById(R.id.btn_apply).isShown());
        // With no contract, the apply button takes the place of both pay buttons.
        assertTrue(!top().findViewById(R.id.top_btn).isShown() && !top().findViewById(R.id.bottom_btn).isShown());
        top().findViewById(R.id.btn_apply).performClick();
        assertEquals("com.belrelix.loginlibrary.login.activity.ApplyActivity",
                shadowOf(top()).peekNextStartedActivity().getComponent().getClassName());
        // The request asked about the signed-in phone.
        assertEquals("13800138000", state().getJSONObject("last").getJSONObject("/c/intent/api/ifapplied/").getString("phone"));
    }

    // ---- P2 ----

    /** Home, the contracts tab, its pay button: the pay screen once its fee answer came. */
    private PayActivity payScreen() throws Exception {
        home();
        Wait.until(() -> {
            step();
            return text(R.id.pay_info_rent).equals("2800.00");
        });
        tap(R.id.top_btn);
        PayActivity pay = until(PayActivity.class);
        Wait.until(() -> {
            step();
            // 2840.00 is the 2800.00 rent plus the 40.00 service charge the tab shows; the confirm
            // button is enabled once the fee answer is in.
            return text(R.id.money_et).equals("2840.00") && top().findViewById(R.id.confirm_payment_btn).isEnabled();
        });
        return pay;
    }

    @Test
    public void p2AVoucherAndTheWeChatFeeMakeTheAmountAndOnlyTheTestsOwnCallMarksTheChargePaid() throws Exception {
        payScreen();
        tap(R.id.voucher_layout);
        VoucherListActivity vouchers = until(VoucherListActivity.class);
        Wait.until(() -> {
            step();
            // More than one row must be there before position 1 is clicked.
            return ((com.belrelix.pay.widget.XPullToRefreshListView) vouchers.findViewById(R.id.listview)).getRefreshableView().getCount() > 1;
        });
        ((com.belrelix.pay.widget.XPullToRefreshListView) vouchers.findViewById(R.id.listview)).getRefreshableView().performItemClick(null, 1, 0);
        until(PayActivity.class);
        Wait.until(() -> {
            step();
            return text(R.id.money_et).equals("2790.00"); // 2840.00 - the 50.00 voucher
        });
        tap(R.id.pay_wx_layout);
        Wait.until(() -> {
            step();
            // 0.61% of 2790.00 is 17.019, rounded to 17.02, so 2790.00 + 17.02 = 2807.02.
            return text(R.id.money_et).equals("2807.02"); // + 0.61% of 2790.00
        });

        tap(R.id.confirm_payment_btn); // the fee and voucher dialog, then Ping++: the user cancels
        assertEquals("手续费", ((TextView) dialog().findViewById(R.id.otherChargeOneLabel)).getText().toString());
        // Continues from the fee dialog to the payment, which the Ping++ library answers as
        // cancelled; the wait below looks for the status the backend then gives the charge.
        dialog().findViewById(R.id.continueCharge).performClick();
        Wait.until(() -> {
            step();
            return "5".equals(latestCharge().optString("status"));
        });
        JSONObject cancelled = latestCharge();
        // In cents: 280702 is 2807.02, the fee 1702 is 17.02 and the voucher 5000 is 50.00.
        assertEquals(280702, cancelled.getLong("amount"));
        assertEquals(1702, cancelled.getLong("payment_channel_income"));
        assertEquals(5000, cancelled.getLong("voucher_price"));
        assertEquals("wx", cancelled.getString("pay_channel"));

        Pingpp.setNextPaymentPaid(); // Ping++ says paid: the app waits for the server, which still has it unpaid
        tap(R.id.confirm_payment_btn);
        dialog().findViewById(R.id.continueCharge).performClick();
        PayCompletedActivity done = until(PayCompletedActivity.class);
        // The new charge's order id, to check the app's status request and to mark the charge
        // paid.
        String order = latestOrderId();
        Wait.until(() -> {
            step();
            // The latest status request must name this order, so the result screen is waiting on
            // the server and not on the payment library's answer.
            JSONObject polled = state().getJSONObject("last").optJSONObject("/c/pay/api/reqChargeStatus/");
            return polled != null && polled.getString("pay_id").equals(order);
        });
        settle();
        // While the charge is unpaid, the result screen offers cancel and a refresh of the result.
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals("刷新结果", ((TextView) done.findViewById(R.id.btn_charge)).getText().toString());

        // Setting status "2" on the charge is what the result screen then shows as paid, with a
        // button for the next instalment.
        StubBackend.set("charges." + order + ".status", "\"2\"");
        Wait.until(() -> {
            step();
            return ((TextView) done.findViewById(R.id.btn_charge)).getText().toString().equals("支付下一期");
        });
        assertEquals("支付成功", ((TextView) done.findViewById(R.id.tv_chargeState)).getText().toString());
        done.onBackPressed(); // home: the contracts tab now shows the second instalment
        until(HomeActivity.class);
        Wait.until(() -> {
            step();
            // Back on home, the repayment date moves on to the second instalment's.
            return text(R.id.pay_info_repayment_date).equals("2024.04.10");
        });
        JSONArray vouchersLeft = state().getJSONArray("vouchers");
        // the seed; the list computes "used"
        assertEquals(0, vouchersLeft.getJSONObject(0).getInt("voucher_use_state"));
    }

    @Test
    public void p2JdPayOpensJdsPageForTheCharge() throws Exception {
        payScreen();
        // Choosing this channel disables confirm until the screen has its answer, hence the wait.
        tap(R.id.pay_jdpay_layout);
        Wait.until(() -> {
            step();
            return top().findViewById(R.id.confirm_payment_btn).isEnabled();
        });
        tap(R.id.confirm_payment_btn);
        // The channel's web page is opened with the URL in the "url" extra.
        String url = until(WebViewActivity.class).getIntent().getStringExtra("url");
        // The URL must carry the new charge's order id and the URL-encoded trade name.
        assertTrue(url, url.contains("&trade_num=" + latestOrderId() + "&trade_name=" + Uri.encode("房租") + "&"));
        assertEquals("jd", latestCharge().getString("pay_channel"));
    }

    private static View find(View root, String text) {
        // contentEquals compares the CharSequence's characters, so styled text matches too; the
        // first match in depth-first order is returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(int id, String text) throws Exception {
        ((TextView) top().findViewById(id)).setText(text);
        settle();
    }

    /** Chooses China Merchants Bank (a Yeepay bank) and gets the card screen's SMS code; answers the code. */
    private String yeepayCode() throws Exception {
        until(ChooseCardActivity.class);
        android.support.v7.widget.RecyclerView banks = top().findViewById(R.id.recyclerView);
        Wait.until(() -> {
            step();
            // All four banks the server offers are shown as rows.
            return banks.getChildCount() == 4; // the server's four banks shown
        });
        assertEquals(View.GONE, top().findViewById(R.id.rl_noSupportBank).getVisibility());
        View row = banks.getChildAt(0); // China Merchants Bank
        assertTrue(find(row, "招商银行") != null);
        // Tapping the first row, 招商银行, opens the card screen.
        row.findViewById(R.id.rl_item).performClick();
        until(YeepayActivity.class);
        // The card number is shown with its middle digits masked.
        assertEquals("6225********4321", text(R.id.bank_num_tv));
        tap(R.id.code_btn);
        Wait.until(() -> {
            step();
            // The SMS code is stored on the charge the card screen created.
            return latestCharge().has("captcha");
        });
        return latestCharge().getString("captcha");
    }

    // ---- P3 ----

    @Test
    public void p3PayByBankCardAWrongSmsCodeIsRefusedAndAFailedChargeOffersToPayAgain() throws Exception {
        payScreen();
        // Labels of the two card channels, in the order the server offers them.
        assertEquals("银行卡支付 银联支付", text(R.id.pay_yeepay_ct) + " " + text(R.id.pay_bank_card_ct));
        tap(R.id.confirm_payment_btn); // bank card is the first channel the server offers
        String code = yeepayCode();
        JSONObject charge = latestCharge();
        assertEquals("yeepay", charge.getString("pay_channel"));
        // The charge names the instalment's subpay and 284000 cents, the 2840.00 shown.
        assertEquals("8001", charge.getString("subpay_id"));
        assertEquals(284000, charge.getLong("amount"));
        assertEquals("622588", charge.getString("card_top"));

        // A code sure to differ from the issued one, as in the loan tests; no button is tapped,
        // because typing the code is what submits it on this screen.
        type(R.id.captcha_et, code.equals("000000") ? "111111" : "000000");
        Wait.until(() -> {
            step();
            return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
        });
        // The refused code leaves the card screen open.
        assertTrue(top() instanceof YeepayActivity);

        // The field is emptied before the right code is typed, so the right code arrives as a new
        // entry.
        type(R.id.captcha_et, "");
        type(R.id.captcha_et, code);
        PayCompletedActivity done = until(PayCompletedActivity.class);
        assertEquals("1", latestCharge().getString("status")); // confirmed, still unpaid: Yeepay is not reached
        StubBackend.set("charges." + latestOrderId() + ".status", "\"4\""); // the test's own call: the bank refused
        Wait.until(() -> {
            step();
            // Status "4" makes the result screen offer to pay again.
            return ((TextView) done.findViewById(R.id.btn_charge)).getText().toString().equals("重新支付");
        });
    }

    // ---- P4 ----

    @Test
    public void p4PayTheDepositByBankCard() throws Exception {
        StubBackend.set("charges.O1704600000000", "null"); // the deposit is unpaid
        home();
        Wait.until(() -> {
            step();
            return text(R.id.pay_info_rent).equals("1500.00");
        });
        // The deposit dialog opens by itself while the deposit is unpaid.
        assertTrue(dialog() instanceof BondDialog); // once per contract
        File bond = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bond.txt");
        // The deposit's text was written to bond.txt in the external downloads directory and names
        // the contract.
        assertTrue(new String(Files.readAllBytes(bond.toPath()), StandardCharsets.UTF_8).contains("HT20240101bond"));
        dialog().dismiss();
        tap(R.id.rl_tips); // the deposit's tips: its section under its title
        // The tips dialog hides its breach section for the deposit.
        assertEquals(View.GONE, dialog().findViewById(R.id.rl_breachContract).getVisibility());
        dialog().dismiss();
        tap(R.id.top_btn);
        until(BondActivity.class);
        Wait.until(() -> {
            step();
            // The deposit screen's amount is the 1500.00 the tab shows.
            return text(R.id.money_et).equals("1500.00");
        });
        tap(R.id.confirm_payment_btn);
        String code = yeepayCode();
        type(R.id.captcha_et, code);
        PayCompletedActivity done = until(PayCompletedActivity.class);
        JSONObject charge = latestCharge();
        assertEquals("yeepay", charge.getString("pay_channel"));
        // The charge is for the deposit's subpay, 150000 cents (1500.00), and carries the app id
        // "com.example.pay".
        assertEquals("1", charge.getString("product_type"));
        assertEquals("9001", charge.getString("subpay_id"));
        assertEquals(150000, charge.getLong("amount"));
        assertEquals("com.example.pay", charge.getString("appid"));
        // Marking the deposit charge paid moves the result screen on, as for an instalment.
        StubBackend.set("charges." + latestOrderId() + ".status", "\"2\"");
        Wait.until(() -> {
            step();
            return ((TextView) done.findViewById(R.id.btn_charge)).getText().toString().equals("支付下一期");
        });
    }

    // ---- P5, P6 ----

    private BankCardListActivity bankCards() throws Exception {
        home();
        tap(R.id.rb_myInfor);
        // The mine tab's card row is shown only after the tab has loaded, so the wait comes before
        // the tap.
        Wait.until(() -> {
            step();
            return top().findViewById(R.id.rl_myBankCard).getVisibility() == View.VISIBLE;
        });
        tap(R.id.rl_myBankCard);
        return until(BankCardListActivity.class);
    }

    /** From the bank card list: a new card's owner, number and ID typed, the terms agreed, next. */
    private void addCard() throws Exception {
        // The add-card button starts the card form; the fields are then typed one by one, each
        // followed by settle.
        tap(R.id.rl_addCard);
        until(CardNumerActivity.class);
        type(R.id.card_owner_et, "张三");
        type(R.id.card_number_et, "6217000000000006");
        type(R.id.owner_id_et, "110101199001011237");
        tap(R.id.if_agree);
        tap(R.id.bottom_btn);
    }

    @Test
    public void p5BindABankCardAfterAWrongSmsCode() throws Exception {
        BankCardListActivity list = bankCards();
        addCard();
        // The dialog after the card form, with the positive button that leads to binding.
        Wait.until(() -> {
            step();
            return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.positive_btn) != null;
        });
        dialog().findViewById(R.id.positive_btn).performClick();
        until(BindingCardActivity.class);
        type(R.id.card_phone_et, "13800138000");
        tap(R.id.code_btn);
        Wait.until(() -> {
            step();
            // The backend records the bind request for the phone together with the code it issued.
            return state().getJSONObject("card_binds").has("13800138000");
        });
        String code = state().getJSONObject("card_binds").getJSONObject("13800138000").getString("captcha");
        // A code sure to differ from the one issued, which the server refuses with a toast.
        type(R.id.captcha_et, code.equals("000000") ? "111111" : "000000");
        tap(R.id.binding_btn);
        Wait.until(() -> {
            step();
            return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
        });
        type(R.id.captcha_et, code);
        tap(R.id.binding_btn);
        until(BankCardListActivity.class); // the binding broadcast closes the card screens and reloads the list
        Wait.until(() -> {
            step();
            // The list reloads with the new card as its second row.
            return ((android.widget.ListView) list.findViewById(R.id.listview)).getAdapter().getCount() == 2;
        });
        // The new card is stored second in the user's array, with its bank code and last four
        // digits.
        JSONObject card = state().getJSONObject("bank_cards").getJSONArray("13800138000").getJSONObject(1);
        assertEquals("CCB", card.getString("bankcode"));
        assertEquals("0006", card.getString("card_last"));
        assertTrue(find(list.findViewById(R.id.listview), "中国建设银行储蓄卡") != null); // its bank, not its holder
    }

    @Test
    public void p5WithoutTheWithholdTipTheCardGoesStraightToBinding() throws Exception {
        // With the withhold tip turned off on the server, the card form goes to binding with no
        // dialog.
        StubBackend.set("withhold_tip.show_withhold_tip", "0");
        bankCards();
        addCard();
        until(BindingCardActivity.class);
    }

    @Test
    public void p6UnbindOneOfTwoBankCards() throws Exception {
        // Adds a second card at index 1, next to the seeded card B1.
        StubBackend.set("bank_cards.13800138000.1", "{\"bindid\":\"B2\",\"bankcode\":\"CCB\",\"card_name\":\"中国建设银行储蓄卡\","
                + "\"card_top\":\"621700\",\"card_last\":\"0006\",\"bindvalidthru\":0}");
        BankCardListActivity list = bankCards();
        android.widget.ListView cards = list.findViewById(R.id.listview);
        assertEquals(2, cards.getAdapter().getCount());
        // The empty-list notice stays hidden while there are cards.
        assertEquals(View.GONE, list.findViewById(R.id.rl_noBankCard).getVisibility()); // not 暂无银行卡 above them
        tap(R.id.edit_btn);
        // getView builds a fresh row for position 1, the second card, whose delete button acts on
        // that position.
        View row = cards.getAdapter().getView(1, null, cards);
        row.findViewById(R.id.delete_btn).performClick();
        // The unbind dialog shows only two buttons.
        assertTrue(!dialog().findViewById(R.id.third_btn).isShown());
        dialog().findViewById(R.id.negative_btn).performClick(); // "确定"
        Wait.until(() -> {
            step();
            return state().getJSONObject("bank_cards").getJSONArray("13800138000").length() == 1;
        });
        // The card left is B1, so the second card was the one unbound.
        assertEquals("B1", state().getJSONObject("bank_cards").getJSONArray("13800138000").getJSONObject(0).getString("bindid"));
        Wait.until(() -> {
            step();
            // The list reloads to one row once the server has removed the card.
            return cards.getAdapter().getCount() == 1;
        });
    }
}
