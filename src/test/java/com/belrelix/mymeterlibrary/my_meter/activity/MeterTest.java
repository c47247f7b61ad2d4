/*
 * Drives the meter screens end to end under Robolectric against a backend that the tests seed with
 * StubBackend.set and read back as JSON through StubBackend.state(). Each test reaches the meter
 * list through meterList(), which walks through the home screen, the mine tab and a login.
 * detail() and reopen() open a meter's detail screen, and pay() carries a recharge through the
 * dialog and the payment screen. Screen changes are followed through Robolectric's records of
 * started activities, which open(), started() and startedAny() consume, so the order of those
 * calls matters. Every click goes through tap(), which keeps the shared lastTap time so that no
 * click lands less than two seconds after the previous one.
 */
package com.belrelix.mymeterlibrary.my_meter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.WebViewWithOutClient;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.loginlibrary.login.activity.LoginActivity;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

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

import java.time.Duration;

/**
 * M1-M3 from the app's start: launch -> home -> mine tab -> meter entry (log in first) -> meter list,
 * recharge on a meter's detail screen (Ping++ stand-in: unpaid unless the test pays), records and FAQ.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    /**
     * Runs before every test. It restarts and seeds the backend and sets the checked preference.
     * It resets lastTap to 0 because the field is static and would otherwise carry one test's
     * clock reading into the next.
     */
    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.set("guide", "null");
        // With this seed, meterList() asserts that the mine tab's meter entry is visible.
        StubBackend.set("globalconfig.show.meter", "1");
        PrefrenceUtils.put("checked", true);
        lastTap = 0;
    }

    @Test
    public void m1TheListShowsTheUsersMetersAndItsLastPageOnScrolling() throws Exception {
        MeterListActivity list = meterList();
        ListView rows = rows(list);
        // The adapter counts one entry more than the meter rows, so every row count here subtracts
        // one. Here 10 means the first page holds ten meters.
        assertEquals(10, rows.getAdapter().getCount() - 1);
        assertEquals("望京花园3-101", text(row(rows, 0), R.id.tv_meter_name));
        assertEquals("113.50", text(row(rows, 0), R.id.tv_meter_num));
        assertEquals("在线", text(row(rows, 0), R.id.tv_ifOnline));
        assertEquals("离线", text(row(rows, 1), R.id.tv_ifOnline));

        // Scrolling to the end and reporting the idle state asks for the next page. The count
        // grows from 10 to 12, and the last request to the list path carries page_num 2.
        scrollToEnd(list, rows);
        Wait.until(() -> rows.getAdapter().getCount() - 1 == 12);
        assertEquals("望京花园7-202", text(row(rows, 11), R.id.tv_meter_name));
        assertEquals("2", last("/c/meter/api/reqmeterlist/").getString("page_num"));
    }

    @Test
    public void m2AnUnpaidRechargeLeavesTheBalance() throws Exception {
        MyMeterDetailActivity detail = detail(meterList(), 0);
        assertEquals("当前功耗120.50w", text(detail, R.id.tv_current_power));
        assertEquals("充值 50.00 元", text(detail, R.id.tv_commit));
        // Picking the second amount option changes the button from 50.00 to 100.00 yuan, so the
        // order checked below is for 100.00.
        tap(detail.findViewById(R.id.tv_meter_type_50));
        assertEquals("充值 100.00 元", text(detail, R.id.tv_commit));

        // The dialog must show 166.6 kWh for this amount. The payment result is left unpaid, so
        // the order stays at status 1.
        String orderNo = pay(detail, "166.6kwh(度)");
        JSONObject order = order(orderNo);
        assertEquals(1, order.getInt("order_status"));
        // pay_amount is kept in hundredths, so 100.00 yuan is stored as 10000.
        assertEquals(10000, order.getInt("pay_amount"));
        assertEquals("166.6", order.getString("quantity"));
        // An unpaid result must not open the records screen. startedAny drains the started list
        // while it looks.
        assertFalse(startedAny(MeterHomeActivity.class));
        // A fresh detail screen reads the balance again from the backend and still shows 113.50,
        // the figure the list showed for this meter.
        assertEquals("113.50", text(reopen(detail), R.id.tv_lave_kwh));
    }

    @Test
    public void m2APaidRechargeRaisesTheBalanceOpensTheRecordsAndLogs2002() throws Exception {
        // Emptying the log first means the wait below can only be satisfied by this test's own
        // 2002 entry.
        StubBackend.set("log.entries", "[]");
        // The third meter starts at 9.00, and with its default amount the dialog shows 83.3 kWh.
        MyMeterDetailActivity detail = detail(meterList(), 2);
        assertEquals("9.00", text(detail, R.id.tv_lave_kwh));
        // Marks the next payment as paid before pay() starts it.
        Pingpp.setNextPaymentPaid();
        String orderNo = pay(detail, "83.3kwh(度)");
        // A paid result opens MeterHomeActivity, and the app records event 2002 in the backend
        // log.
        assertTrue(startedAny(MeterHomeActivity.class));
        Wait.until(() -> StubBackend.state().contains("\"event\": \"2002\""));

        // what Ping++'s paid notice tells the server
        StubBackend.set("meter_orders." + orderNo + ".order_status", "2");
        // Only after the order's status is set to 2 does a reopened screen show 59.00, which is 50
        // more than the 9.00 read before paying.
        assertEquals("59.00", text(reopen(detail), R.id.tv_lave_kwh));
    }

    @Test
    public void m3TheRecordsShowOrdersPageByPageAndPublicFeesAndTheFaq() throws Exception {
        // Counts the seeded orders that belong to the logged-in phone. That is the total the
        // records list must reach once its last page has loaded.
        int orders = 0;
        for (java.util.Iterator<String> it = new JSONObject(StubBackend.state()).getJSONObject("meter_orders").keys(); it.hasNext(); ) {
            orders += order(it.next()).getString("phone").equals("13800138000") ? 1 : 0;
        }
        MeterListActivity list = meterList();
        tap(list.findViewById(R.id.edit_btn));
        MeterHomeActivity home = open(list, MeterHomeActivity.class);
        View[] pages = new View[2];
        Wait.until(() -> (pages[0] = home.getSupportFragmentManager().getFragments().get(0).getView()) != null);
        ListView orderRows = ((PullToRefreshListView) pages[0].findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Wait.until(() -> orderRows.getAdapter().getCount() - 1 == 10);
        // The row position depends on that count. With 11 orders the closed order is at position
        // 8, and each further order moves it down one row.
        assertEquals("已关闭", text(row(orderRows, 8 + orders - 11), R.id.tv_order_status));
        scrollToEnd(home, orderRows);
        int all = orders;
        // all is a final copy of orders so the lambda can use it. After the scroll the last row
        // shows order M2024010010001 for 50.00 yuan with a successful status.
        Wait.until(() -> orderRows.getAdapter().getCount() - 1 == all);
        assertEquals("M2024010010001", text(row(orderRows, all - 1), R.id.tv_order_no));
        assertEquals("¥ 50.00", text(row(orderRows, all - 1), R.id.tv_pay_amount));
        assertEquals("充值成功", text(row(orderRows, all - 1), R.id.tv_order_status));

        // The second child of the tab indicator switches to the public-fee page, whose fragment is
        // the second one in the fragment manager.
        tap(((TextView) ((android.view.ViewGroup) home.findViewById(R.id.tabIndicator)).getChildAt(1)));
        Wait.until(() -> (pages[1] = home.getSupportFragmentManager().getFragments().get(1).getView()) != null);
        ListView feeRows = ((PullToRefreshListView) pages[1].findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // That page holds two fee rows: a failed deduction of 1.5 kWh, then a deducted one.
        Wait.until(() -> feeRows.getAdapter().getCount() - 1 == 2);
        assertEquals("扣除失败", text(row(feeRows, 0), R.id.tv_order_status));
        assertEquals("1.5kwh", text(row(feeRows, 0), R.id.tv_quantity));
        assertEquals("已扣除", text(row(feeRows, 1), R.id.tv_order_status));

        // The help icon opens the FAQ web screen, and its title is read from the common library's
        // title view.
        tap(home.findViewById(R.id.iv_help));
        WebViewWithOutClient faq = open(home, WebViewWithOutClient.class);
        assertEquals("分摊耗电量计算说明", text(faq, com.belrelix.commonlibrary.R.id.title_tv));
    }

    /** Launch -> home -> mine tab -> meter entry; logs in on the way, as the entry asks. */
    private MeterListActivity meterList() throws Exception {
        // Keeps the controller so that the home screen can be paused and resumed around the login.
        ActivityController<HomeActivity> screen = Launch.toHomeScreen(HomeActivity.class);
        HomeActivity home = screen.get();
        tap(home.findViewById(com.belrelix.pay.R.id.rb_myInfor));
        View entry = home.findViewById(com.belrelix.pay.R.id.rl_myMeter);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // The first tap on the entry, made while logged out, must start LoginActivity.
        tap(entry);
        LoginActivity login = open(home, LoginActivity.class);
        // Home is paused and stopped while the login screen is in front, and restarted and resumed
        // after it closes. This way the second tap on the entry reaches a resumed activity.
        screen.pause().stop();
        ((EditText) login.findViewById(com.belrelix.loginlibrary.R.id.phone_et)).setText("13800138000");
        ((EditText) login.findViewById(com.belrelix.loginlibrary.R.id.et_passworld)).setText("abc123");
        tap(login.findViewById(com.belrelix.loginlibrary.R.id.login_btn));
        Wait.until(UserManager::isLogin);
        // Three seconds of looper time let the login screen finish itself once the login succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(login.isFinishing());
        screen.restart().resume();
        // Now logged in, the same entry opens the meter list. Waiting for more than one adapter
        // entry means at least one meter row has loaded.
        tap(entry);
        MeterListActivity list = open(home, MeterListActivity.class);
        Wait.until(() -> rows(list).getAdapter().getCount() > 1);
        return list;
    }

    private MyMeterDetailActivity detail(MeterListActivity list, int position) throws Exception {
        ListView rows = rows(list);
        // The item click passes the position as both the position and the id.
        rows.performItemClick(row(rows, position), position, position);
        MyMeterDetailActivity detail = open(list, MyMeterDetailActivity.class);
        // Waits for ll_detail_content to become visible before any of its values are read.
        Wait.until(() -> detail.findViewById(R.id.ll_detail_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    private MyMeterDetailActivity reopen(MyMeterDetailActivity detail) throws Exception {
        // A new activity built from the same intent loads the meter again from the backend, which
        // is how the tests see the balance after a payment.
        MyMeterDetailActivity again = Robolectric.buildActivity(MyMeterDetailActivity.class, detail.getIntent()).setup().get();
        Wait.until(() -> again.findViewById(R.id.ll_detail_content).getVisibility() == View.VISIBLE);
        return again;
    }

    /**
     * Commit -> pay dialog (checks its kWh) -> pay -> Ping++ screen, whose answer goes back; the new order's number.
     */
    private String pay(MyMeterDetailActivity detail, String kwh) throws Exception {
        tap(detail.findViewById(R.id.ll_commit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(kwh, text(dialog.findViewById(R.id.tv_meter_num)));
        tap(dialog.findViewById(R.id.tv_commit_pay));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls the detail screen's list of starts that expect a result, skipping any intent that
        // is not for PaymentActivity.
        Wait.until(() -> (started[0] = shadowOf(detail).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(PaymentActivity.class.getName()));
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started[0].requestCode);
        // The same start is also in the application-wide list. Consuming it here keeps it out of
        // later startedAny checks.
        started(PaymentActivity.class);
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started[0].intent).setup().get();
        // The payment screen finishes at once with its result. That result code and intent are
        // then handed back to the detail screen as an activity result.
        assertTrue(payment.isFinishing());
        shadowOf(detail).receiveResult(started[0].intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // Idling the main looper runs the work the result handling posts, before the backend state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The order number and the wx channel are both read from the last request sent to the
        // charge path.
        String orderNo = last("/c/order/api/charge/").getString("order_no");
        assertEquals("wx", last("/c/order/api/charge/").getString("pay_channel"));
        return orderNo;
    }

    /**
     * Looper-clock time of the previous tap. All tap() calls share it, and setUp resets it.
     */
    private static long lastTap;

    /** A person's tap: a while after the last one (the app ignores taps closer than its fast-click interval). */
    private static void tap(View view) {
        // The idle lasts max(2000, lastTap + 2000 - now), so it is never below 2000 ms. For
        // example, lastTap 5000 and now 5500 give max(2000, 1500) = 2000. Idling runs pending work
        // and moves the clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(2000, lastTap + 2000 - SystemClock.uptimeMillis())));
        lastTap = SystemClock.uptimeMillis();
        view.performClick();
        // Idling again lets the click's posted work run before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scrollToEnd(Activity activity, ListView rows) throws Exception {
        // Scrolls half a list height at a time, at most 20 times, and stops once the last position
        // is visible.
        for (int i = 0; i < 20 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
            rows.scrollListBy(rows.getHeight() / 2);
        }
        ((AbsListView.OnScrollListener) rows.getParent()).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        // Waits for the next start of that class, then builds it from its intent and runs it
        // through setup().
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The next started screen of that class (Robolectric keeps one list of the screens every screen starts). */
    private static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so starts of other classes met
        // before the match are dropped.
        Wait.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Whether any screen started since the last look is of that class. */
    private static boolean startedAny(Class<? extends Activity> screen) {
        // Reads until the list is empty or a match is found. A match leaves later starts in the
        // list; a miss leaves the list empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    private static ListView rows(MeterListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static View row(ListView rows, int position) {
        // Has the adapter build a fresh row view instead of reading a laid-out child, so rows off
        // screen can be checked as well.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static JSONObject last(String path) throws Exception {
        // Under last, the backend keeps the most recent request body for each path.
        return new JSONObject(StubBackend.state()).getJSONObject("last").getJSONObject(path);
    }

    private static JSONObject order(String orderNo) throws Exception {
        // Orders are kept under meter_orders, keyed by order number.
        return new JSONObject(StubBackend.state()).getJSONObject("meter_orders").getJSONObject(orderNo);
    }
}
