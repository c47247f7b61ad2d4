/*
 * Walks a move-out request through the UI against the seeded stub server. A contract detail opened
 * through MyContractActivityTest.contract leads to a notice dialog and the apply screen, and the
 * server's contracts and refunds entries are read back. backTo then brings the contract screen
 * back on top so it reloads and shows the change button, whose screen edits the stored reason; a
 * new launch to home finally shows the request in progress. The second test uses the second
 * contract, whose overdue instalment is refused before any refund entry is written.
 */
package com.belrelix.pay.home.activity;

import static com.belrelix.pay.home.fragment.MineScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.instalments.activity.ContractWrapperActivity;
import com.belrelix.pay.instalments.activity.MyContractActivity;
import com.belrelix.testing.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * P8: the move-out request of a contract: applied, its progress shown, changed; refused with the reason; seen from the
 * contracts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class UnrentApplyActivityTest {

    @Before
    public void setUp() throws Exception {
        signedIn();
    }

    @Test
    public void aMoveOutRequestIsSentShownAndChanged() throws Exception {
        MyContractActivity contracts = com.belrelix.pay.instalments.activity.MyContractActivityTest.contract(0);
        View detail = contracts.findViewById(R.id.fl_container);
        // Before any request, the detail's progress block is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_include_content).getVisibility());
        tap(detail, "申请退租");
        Wait.until(() -> withText(dialog(), "提前退租须提交申请，审核通过后按退租流程办理。") != null);
        // In this dialog only the confirm button is offered; the later button is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.btn_takeLater).getVisibility());
        tap(dialog(), "确定");

        UnrentApplyActivity apply = next(contracts, UnrentApplyActivity.class);
        // The apply screen shows the address of the contract opened in the detail.
        assertEquals("北京市朝阳区望京西园三区312号楼1201", ((TextView) apply.findViewById(R.id.tv_address)).getText().toString());
        ((EditText) apply.findViewById(R.id.et_reason)).setText("工作调动，需要搬离");
        apply.findViewById(R.id.tv_commit).performClick();
        // Sending the request closes the apply screen and shows a toast.
        Wait.until(apply::isFinishing);
        assertEquals("退租申请已提交", ShadowToast.getTextOfLatestToast());
        JSONObject contract = stateItem("contracts", "contract_no", "HT20170001");
        // The contract is found by its contract_no: renege_status becomes "1", and the reason is
        // stored under the same contract number in refunds.
        assertEquals("1", contract.getString("renege_status"));
        assertEquals("工作调动，需要搬离", state().getJSONObject("refunds").getJSONObject("HT20170001").getString("refund_desc"));

        // The contract screen is not resumed by itself when the apply screen finishes, so backTo
        // pauses and resumes it and idles past its reload delay, after which the progress block
        // shows.
        backTo(contracts);
        Wait.until(() -> detail.findViewById(R.id.ll_include_content).getVisibility() == View.VISIBLE);
        TextView change = detail.findViewById(R.id.tv_check_or_modify_apply);
        assertEquals("修改", change.getText().toString());
        change.performClick();
        UnrentApplyActivity update = next(contracts, UnrentApplyActivity.class);
        // The same screen opens in change mode, with a different title and the stored reason
        // filled in.
        assertEquals("修改退租申请", ((TextView) update.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("工作调动，需要搬离", ((EditText) update.findViewById(R.id.et_reason)).getText().toString());
        ((EditText) update.findViewById(R.id.et_reason)).setText("工作调动，五月底搬离");
        update.findViewById(R.id.tv_commit).performClick();
        Wait.until(update::isFinishing);
        assertEquals("工作调动，五月底搬离", state().getJSONObject("refunds").getJSONObject("HT20170001").getString("refund_desc"));

        // the contracts tab now shows the move-out in progress, which opens the contract with its progress
        HomeActivity home = home();
        Wait.until(() -> withText(home.findViewById(android.R.id.content), "退租办理中") != null);
        tap(home.findViewById(android.R.id.content), "退租办理中");
        ContractWrapperActivity wrapper = next(home, ContractWrapperActivity.class);
        Wait.until(() -> wrapper.findViewById(R.id.ll_include_content).getVisibility() == View.VISIBLE);
        assertEquals("修改", ((TextView) wrapper.findViewById(R.id.tv_check_or_modify_apply)).getText().toString());
        wrapper.findViewById(R.id.iv_back).performClick();
        assertTrue(wrapper.isFinishing());
    }

    @Test
    public void aContractWithAnOverdueInstalmentIsRefusedWithTheReason() throws Exception {
        MyContractActivity contracts = com.belrelix.pay.instalments.activity.MyContractActivityTest.contract(1);
        tap(contracts.findViewById(R.id.fl_container), "申请退租");
        Wait.until(() -> withText(dialog(), "您有1期租金已逾期未还，请还清后再申请提前退租") != null);
        // The refusal comes before anything is stored, so refunds stays empty.
        assertTrue(state().getJSONObject("refunds").length() == 0);
    }
}
