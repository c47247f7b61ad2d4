/*
 * Tests the update check HomeActivity makes on opening, with the StubBackend update entry varied
 * per test through set(). A newest-version reply gives no dialog, and an optional update can be
 * put off. A forced update keeps its dialog and starts a VIEW intent for the package, and a
 * missing package makes that download fail. setUp keeps the update entry as JSON text and tearDown
 * writes it back, so one test's changes to update.* do not reach the next. download() follows the
 * started intent's address over HTTP to see what the backend serves.
 */
package com.belrelix.pay.utils.hfqupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.utils.hfqupdate.dialog.HFQClientUpdateDialog;
import com.belrelix.pay.utils.hfqupdate.dialog.HFQDialogHelper;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A2: the update check when home opens (HFQUpdateAgent.forceUpdate), its dialog and the package it hands on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The update entry as text, written back whole in tearDown.
     */
    private String seedUpdate;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // the helper's static cache outlives earlier tests' screens
        HFQDialogHelper.dismissDialog(HFQDialogHelper.updateDialogId);
        seedUpdate = new JSONObject(StubBackend.state()).getJSONObject("update").toString();
    }

    @After
    public void tearDown() throws Exception {
        StubBackend.set("update", seedUpdate);
        Launch.restore();
    }

    private HFQClientUpdateDialog updateDialog(HomeActivity home) throws Exception {
        // Waits until the latest dialog is the update dialog, then checks it is showing with two
        // rows before handing it back.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof HFQClientUpdateDialog);
        HFQClientUpdateDialog dialog = (HFQClientUpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rows = dialog.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        return dialog;
    }

    /** What a browser opening the intent would fetch: the package's bytes, or the server's error status. */
    private static int download(Intent view, int[] bytes) throws Exception {
        // getResponseCode sends the request; for any status but 200, bytes[0] keeps its value, so
        // callers read it only after a 200.
        HttpURLConnection c = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        if (c.getResponseCode() == 200) {
            try (InputStream in = c.getInputStream()) {
                bytes[0] = in.readAllBytes().length;
            }
        }
        // HttpURLConnection keeps the status after the first call, so this asks the server nothing
        // more.
        return c.getResponseCode();
    }

    @Test
    public void noUpdateWhenTheAppIsTheNewestVersion() throws Exception {
        // A new_version_code of 1 equals the version_code the app sends (checked below), so there
        // is nothing newer to offer.
        StubBackend.set("update.new_version_code", "1");
        HomeActivity home = Launch.toHome(HomeActivity.class);
        Wait.until(() -> new JSONObject(StubBackend.state()).getJSONObject("last")
                .has("/appmgr/api/client/app/update/fetch/"));
        // Gives the reply time to arrive, so a dialog shown late would still fail the last check.
        Wait.settle(300);
        JSONObject sent = new JSONObject(StubBackend.state()).getJSONObject("last")
                .getJSONObject("/appmgr/api/client/app/update/fetch/");
        assertEquals("2", sent.getString("app_platform"));
        assertEquals("1", sent.getString("version_code"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof HFQClientUpdateDialog);
    }

    @Test
    public void anOptionalUpdateCanBePutOffForTheServersDays() throws Exception {
        HomeActivity home = Launch.toHome(HomeActivity.class);
        HFQClientUpdateDialog dialog = updateDialog(home);
        assertTrue(shadowOf(dialog).isCancelable());
        TextView later = dialog.findViewById(R.id.tv_later);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertFalse(dialog.isShowing());
        // "Later" stores the day the check is next due, three days on, under dayNeedUpdate.
        assertEquals(DateUtils.getSomedaydate(3), PrefrenceUtils.getString("dayNeedUpdate", ""));
        // Every started activity is drained, and none may carry an action, so no VIEW intent for
        // the package was sent.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNull(next.getAction());
        }
    }

    @Test
    public void aForcedUpdateStaysAndHandsThePackageToTheBrowser() throws Exception {
        // A min_version_code of 2 is above the version_code 1 the app sends, which makes the
        // update forced.
        StubBackend.set("update.min_version_code", "2");
        HomeActivity home = Launch.toHome(HomeActivity.class);
        HFQClientUpdateDialog dialog = updateDialog(home);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_later).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        // After the button, the forced update's dialog stays up, while in the no-package test it
        // closes.
        assertTrue(dialog.isShowing());
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        int[] bytes = new int[1];
        assertEquals(200, download(view, bytes));
        // 3145728 bytes is 3 × 1024 × 1024.
        assertEquals(3145728, bytes[0]);
    }

    @Test
    public void aDownloadFailsWhenTheServerHasNoPackage() throws Exception {
        // The package is set to JSON null; the dialog still shows, but the address it hands on
        // answers 500.
        StubBackend.set("update.package", "null");
        HomeActivity home = Launch.toHome(HomeActivity.class);
        HFQClientUpdateDialog dialog = updateDialog(home);
        dialog.findViewById(R.id.btn_update).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(500, download(shadowOf(home).getNextStartedActivity(), new int[1]));
    }
}
