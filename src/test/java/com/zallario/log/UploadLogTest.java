/*
 * Runs HfqApplication under Robolectric against the shared server, clearing the server's log
 * entries and the locally kept log rows before each test. Tests set the network type with
 * Device.network and send events with UploadLog.Builder. They then check either the server's state
 * text for the sent fields or the local rows for what was kept. The service tests start
 * WifiUploadService by hand and wait for its background sends through Wait.
 */
package com.zallario.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.testing.Device;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;
import com.zallario.log.db.UpLogDBUtils;
import com.zallario.log.send.UploadLog;
import com.zallario.log.service.WifiUploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G1 event upload and G2 resend on Wi-Fi, against the stand-in log server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HfqApplication.class)
public class UploadLogTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // An empty array leaves no entries from an earlier test for the contains checks to match.
        StubBackend.set("log.entries", "[]");
        context = RuntimeEnvironment.getApplication();
        // the log database helper is a process-wide singleton: empty what an earlier test kept
        while (!UpLogDBUtils.getData(context).isEmpty()) {
            // Deletes by the event of the row getData returns, repeating until none is left. Each
            // pass must remove at least one row, or the loop never ends.
            UpLogDBUtils.delete(context, UpLogDBUtils.getData(context).get("event"));
        }
    }

    @Test
    public void uploadOnWifiReachesTheServer() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI);
        new UploadLog.Builder().setEvent("2000").setOper_id("7").setControl("1").build().upload();
        // The expected strings carry a space after the colon, matching the layout of the server's
        // state text.
        Wait.until(() -> StubBackend.state().contains("\"oper_id\": \"7\""));
        assertTrue(StubBackend.state().contains("\"event\": \"2000\""));
        assertTrue(StubBackend.state().contains("\"source\": \"rentpay\""));
        // A send that succeeded on Wi-Fi must leave no row kept locally.
        assertTrue(UpLogDBUtils.getData(context).isEmpty());
    }

    @Test
    public void twoUploadsAtOnceEachReachTheServerWithTheirOwnData() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI);
        new UploadLog.Builder().setEvent("2000").setOper_id("7").setControl("1").build().upload();
        new UploadLog.Builder().setEvent("2003").setOper_id("11").setControl("1").build().upload();
        // Both ids must arrive, which shows that neither upload overwrote the other's data.
        Wait.until(() -> StubBackend.state().contains("\"oper_id\": \"7\"")
                && StubBackend.state().contains("\"oper_id\": \"11\""));
    }

    @Test
    public void offWifiWithControlOneTheEntryIsKept() throws Exception {
        Device.network(ConnectivityManager.TYPE_MOBILE);
        new UploadLog.Builder().setEvent("2001").setOper_id("8").setControl("1").build().upload();
        // The wait allows the row to be written off the test thread before it is read.
        Wait.until(() -> !UpLogDBUtils.getData(context).isEmpty());
        assertEquals("2001", UpLogDBUtils.getData(context).get("event"));
        assertEquals("8", UpLogDBUtils.getData(context).get("oper_id"));
    }

    @Test
    public void onWifiTheServiceSendsAKeptRowAndDeletesIt() throws Exception {
        // The row is saved before Wi-Fi comes up, so the service started by that change has
        // something to send.
        UpLogDBUtils.save(context, "", "2002", "", "9", "", "1");
        Device.network(ConnectivityManager.TYPE_WIFI);              // the connectivity receiver starts the service
        // Idling delivers the connectivity broadcast, whose receiver asks for the service.
        // Robolectric records that start instead of running the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WifiUploadService.class.getName(), started.getComponent().getClassName());
        // The service is built from the recorded intent and given a single start command, since
        // Robolectric does not run a started service on its own.
        Robolectric.buildService(WifiUploadService.class, started).create().startCommand(0, 1);
        Wait.until(() -> UpLogDBUtils.getData(context).isEmpty());
        assertTrue(StubBackend.state().contains("\"oper_id\": \"9\""));
    }

    @Test
    public void aSentRowIsDeletedAloneNotWithTheOtherRowsOfItsEvent() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI);
        UpLogDBUtils.save(context, "", "2002", "", "9", "", "1");
        UpLogDBUtils.save(context, "", "2002", "", "12", "", "1");
        Robolectric.buildService(WifiUploadService.class, new Intent()).create().startCommand(0, 1);
        // Rows 9 and 12 share event 2002. Once 12 is the first row returned, row 9 has been
        // deleted without 12 going with it.
        Wait.until(() -> "12".equals(UpLogDBUtils.getData(context).get("oper_id")));
    }

    @Test
    public void whenTheServerFailsTheKeptRowStays() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI);
        // Replacing the entries array with a string is how this test makes the server's upload
        // fail.
        StubBackend.set("log.entries", "\"broken\"");
        UpLogDBUtils.save(context, "", "2002", "", "10", "", "1");
        Robolectric.buildService(WifiUploadService.class, new Intent()).create().startCommand(0, 1);
        // There is no event to wait for, so the looper runs for 3 s and the row must still be
        // there afterwards.
        Wait.settle(3000);
        assertEquals("10", UpLogDBUtils.getData(context).get("oper_id"));
    }
}
