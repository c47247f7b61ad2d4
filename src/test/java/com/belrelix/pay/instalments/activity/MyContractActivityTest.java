/*
 * Follows the mine tab into my contracts, a contract's instalment detail and its e-contract, using
 * the MineScreens helpers. contract(position) opens the list, waits for it to load, clicks the row
 * at that position and waits for the detail. tapEContract taps the e-contract entry and accepts
 * the network prompt when one is shown. The tests cover a PDF downloaded on the first tap and
 * shown page by page on the second, an e-contract that is a web page, and a PDF whose download
 * fails.
 */
package com.belrelix.pay.instalments.activity;

import static com.belrelix.pay.home.fragment.MineScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.CheckPDFActivity;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.home.activity.WebViewActivity;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** P7: mine -> my contracts -> a contract's instalments -> its e-contract, downloaded and shown page by page. */
@RunWith(RobolectricTestRunner.class)
public class MyContractActivityTest {

    @Before
    public void setUp() throws Exception {
        signedIn();
    }

    /** Opens my contracts from the mine tab and the contract at that position of the list. */
    public static MyContractActivity contract(int position) throws Exception {
        HomeActivity home = mineTab();
        home.findViewById(R.id.rl_myContract).performClick();
        MyContractActivity contracts = next(home, MyContractActivity.class);
        // The list counts as loaded once its container shows "2/6" from the seeded contracts; the
        // contact-support entry must not be shown there.
        Wait.until(() -> texts(contracts.findViewById(R.id.fl_container)).contains("2/6"));
        assertTrue(!texts(contracts.findViewById(R.id.fl_container)).contains("联系客服"));
        RecyclerView list = contracts.findViewById(R.id.id_recyclerView);
        // The row is scrolled into place and given time to lay out, because
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(position);
        Wait.settle(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item).performClick();
        // The detail replaces the list inside the same container, so the wait looks for its view
        // there.
        Wait.until(() -> contracts.findViewById(R.id.fl_container).findViewById(R.id.rl_unrent) != null);
        return contracts;
    }

    static void tapEContract(MyContractActivity contracts) throws Exception {
        tap(contracts.findViewById(R.id.fl_container), "电子合同");
        // Gives the prompt 200 ms to appear; when none is showing, the tap alone has started the
        // download.
        Wait.settle(200);
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            // not on Wi-Fi
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void aPdfContractIsDownloadedAndShownWithItsPages() throws Exception {
        StubBackend.set("charges.O1488110400000.payment_channel_income", "1200"); // the deposit's fee
        MyContractActivity contracts = contract(0);
        List<String> shown = texts(contracts.findViewById(R.id.fl_container));
        // Texts are read in layout order; the deposit fee set above as 1200 cents shows as 12.00.
        assertTrue(shown.toString(), shown.containsAll(List.of("保证金", "第1期", "-20.00", "3070.00", "第2期", "3105.00", "第6期", "应还款日08.01", "3090.00")));
        // the deposit's lines hold their values, a rent row says 租金 once
        assertTrue(shown.toString(), String.join(" ", shown).contains("保证金 3000.00 通道费 12.00 第1期 还款日03.01 已还清 3070.00 租金 3000.00"));

        tapEContract(contracts);
        // The first tap only downloads, and the toast says to tap again to view.
        Wait.until(() -> "下载成功，再次点击即可查看".equals(ShadowToast.getTextOfLatestToast()));
        // Both files are read as ISO-8859-1, which maps each byte to one character, so equal
        // strings mean byte-for-byte equal files.
        File pdf = new File(Environment.getExternalStorageDirectory(), "hfq_contract_pay/HT20170001.pdf");
        assertTrue(Files.readString(pdf.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1)
                .equals(Files.readString(Paths.get("stubs/server/contract-HT20170001.pdf"), java.nio.charset.StandardCharsets.ISO_8859_1)));

        tapEContract(contracts);
        // With the file present, the second tap opens the PDF screen instead of downloading again.
        CheckPDFActivity pdfScreen = next(contracts, CheckPDFActivity.class);
        assertEquals(2, pdfScreen.<ViewPager>findViewById(R.id.viewPager).getAdapter().getCount());
        // A second instance is built from the same intent and recreated; the test fails if
        // rebuilding the screen throws.
        Robolectric.buildActivity(CheckPDFActivity.class, pdfScreen.getIntent()).setup().recreate();   // the phone turned
    }

    @Test
    public void aWebContractOpensInTheWebScreen() throws Exception {
        MyContractActivity contracts = contract(1);
        tapEContract(contracts);
        WebViewActivity web = next(contracts, WebViewActivity.class);
        // This contract's e-contract is a web page, so it opens in WebViewActivity with no
        // download.
        assertEquals("https://www.rentpay.example/econtract/view/HT20170002.html", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void aPdfThatFailsToDownloadSaysSo() throws Exception {
        MyContractActivity contracts = contract(2);
        tapEContract(contracts);
        Wait.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no file behind, so a later tap does not treat the contract as
        // downloaded.
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "hfq_contract_pay/HT20160003.pdf").exists());
    }
}
