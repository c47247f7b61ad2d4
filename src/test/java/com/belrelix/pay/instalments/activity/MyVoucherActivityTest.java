/*
 * Robolectric tests of the voucher screens, each starting from the state that signedIn() from
 * MineScreens sets up before it. The first test opens the vouchers from the Mine tab and checks
 * the listed texts. It then scrolls to the end of the list, switches to the overdue vouchers and
 * checks that the request sent to the backend followed each switch. The second test builds
 * VoucherListActivity on its own and reads the voucher it hands back in its result intent.
 */
package com.belrelix.pay.instalments.activity;

import static com.belrelix.pay.home.fragment.MineScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.home.model.VoucherModel;
import com.belrelix.pay.widget.XPullToRefreshListView;
import com.belrelix.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * P9: my vouchers, the effective ones then the overdue ones (each list by its state), and the voucher choice of the pay
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVoucherActivityTest {

    @Before
    public void setUp() throws Exception {
        signedIn();
    }

    @Test
    public void theEffectiveThenTheOverdueVouchersAreListed() throws Exception {
        HomeActivity home = mineTab();
        home.findViewById(R.id.rl_myVoucher).performClick();
        MyVoucherActivity vouchers = next(home, MyVoucherActivity.class);
        // Waits for a validity date, so the list has loaded before its texts are read; reading at
        // once could see an empty container.
        Wait.until(() -> texts(vouchers.findViewById(R.id.fl_container)).contains("有效期至2099.12.31"));
        List<String> effective = texts(vouchers.findViewById(R.id.fl_container));
        // Each amount is expected as two text pieces, the whole part with its point and then the
        // cents, so 20.00 is checked as "20." and "00".
        assertTrue(effective.toString(), effective.containsAll(List.of("20.", "00", "50.", "50", "有效期至2099.06.30")));
        // The 30 and 10 amounts must be absent here; "10." is the text the overdue list is later
        // awaited by.
        assertFalse(effective.toString(), effective.contains("30.") || effective.contains("10."));
        // The list request of the first view carried voucher_use_state "0"; the overdue view must
        // later send "2".
        assertEquals("0", state().getJSONObject("last").getJSONObject("/c/voucher/api/list/").getString("voucher_use_state"));
        // Voucher 301 has to come out of the listing with is_new false in the backend state.
        assertFalse(stateItem("vouchers", "id", 301).getBoolean("is_new"));

        android.support.v7.widget.RecyclerView list = vouchers.findViewById(R.id.id_recyclerView);
        // Scrolling to the last adapter position puts the overdue entry on screen, so it can be
        // tapped by its text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Gives the scroll and layout a moment before visibility is read.
        Wait.settle(100);
        assertFalse(vouchers.findViewById(R.id.tv_checkInNo).isShown()); // the no-voucher view's entry
        tap(list, "查看过期代金券");
        Wait.until(() -> texts(vouchers.findViewById(R.id.fl_container)).contains("10."));
        List<String> overdue = texts(vouchers.findViewById(R.id.fl_container));
        assertFalse(overdue.toString(), overdue.contains("20.") || overdue.contains("30."));
        assertEquals("2", state().getJSONObject("last").getJSONObject("/c/voucher/api/list/").getString("voucher_use_state"));
    }

    @Test
    public void thePayScreensVoucherChoiceHandsBackTheTappedVoucher() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoucherListActivity.class).putExtra("selectPosition", -1);
        VoucherListActivity choice = Robolectric.buildActivity(VoucherListActivity.class, intent).setup().get();
        ListView list = ((XPullToRefreshListView) choice.findViewById(R.id.listview)).getRefreshableView();
        // The ListView counts header and footer rows in its adapter, so two vouchers make 2 plus
        // those rows; the wait also covers a null adapter before loading.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The position counts header rows, and the result must be voucher 302; tapping also
        // finishes the screen, with the VoucherModel under voucherModel in the result intent.
        list.performItemClick(null, 2, 0);
        assertTrue(choice.isFinishing());
        VoucherModel chosen = (VoucherModel) shadowOf(choice).getResultIntent().getSerializableExtra("voucherModel");
        assertEquals(302, chosen.getId());
        assertEquals(5050, chosen.getPrice());
    }
}
