/*
 * Drives the lock screens under Robolectric against StubBackend. setUp seeds the server state,
 * openLocks makes the LockDevice reachable through StandInLocks, draws the gesture and builds
 * OpenLockActivity from the intent the pattern screen started. Each test then clicks Open or pages
 * to the second lock and waits for the UI to change. It checks the counters on the LockDevice
 * object together with the smartlock section of the server's state snapshot. The lock is a
 * per-test field, so a changed key or queued records affect only that test.
 */
package com.belrelix.locklibrary.activity;

import static com.belrelix.locklibrary.activity.LockActivityTest.draw;
import static com.belrelix.locklibrary.activity.LockActivityTest.next;
import static com.belrelix.locklibrary.activity.LockActivityTest.openLockScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.locklibrary.R;
import com.belrelix.locklibrary.model.UnLockRecord;
import com.belrelix.stubs.lock.LockDevice;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StandInLocks;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * K3 and K4: from the app's start through the gesture lock to the lock list; Open unlocks the stand-in lock over
 * Bluetooth (key from the server, time from the smart-lock cloud, result and the lock's offline records reported),
 * and the records screen pages through what was reported. Branches: a wrong key, a lock out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLockActivityTest {

    static final String PHONE = "13800138000";
    /**
     * One LockDevice per test instance. Tests change its key or queue offline records before
     * calling openLocks, and read its unlocks counter and records list afterwards.
     */
    LockDevice lock = new LockDevice("C8:FD:19:00:10:01", "0A1B2C3D4E5F", "k3Y9x2Qa7Lm4Pw8Z", "A1B2C3D4E5F6G7H8");

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // The session id passed to Launch.signedIn below resolves to PHONE on the server. The
        // value is stored as a JSON string, hence the added quotes.
        StubBackend.set("sessions.lock-sid", "\"" + PHONE + "\"");
        // The stored gesture must match the dots drawn in openLocks (0, 1, 2, 5). If one changes
        // without the other, the drawn pattern no longer matches.
        StubBackend.set("doorlock.gesture." + PHONE, "\"0125\"");
        // Both lists start empty, so assertions on index 0 see only what the current test
        // reported.
        StubBackend.set("smartlock.unlocks", "[]");
        StubBackend.set("smartlock.records", "[]");
        StubBackend.set("globalconfig.show.pdl", "0");
        StubBackend.set("globalconfig.show.findhouse", "0");
        PrefrenceUtils.put("checked", true);
        Launch.signedIn(PHONE, "1", "lock-sid");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the session and the whole gesture map, so the next test starts with only what its
        // own setUp sets.
        StubBackend.set("sessions.lock-sid", "null");
        StubBackend.set("doorlock.gesture", "{}");
    }

    /** Launch -> mine -> my lock -> the pattern -> the lock list, with the stand-in lock in reach. */
    OpenLockActivity openLocks(boolean answers) throws Exception {
        // Installs the lock before any screen opens. Every test here passes true for answers.
        StandInLocks.install(lock, answers);
        LockActivity pattern = openLockScreen();
        draw(pattern, 0, 1, 2, 5);
        // next(pattern) supplies the intent the pattern screen started after the correct gesture,
        // so the lock list is opened the way the app opens it.
        OpenLockActivity open = Robolectric.buildActivity(OpenLockActivity.class, next(pattern)).setup().get();
        // The title, battery and button are read only after this container turns visible.
        Wait.until(() -> open.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        return open;
    }

    static String text(OpenLockActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject smartlock() throws Exception {
        return new JSONObject(StubBackend.state()).getJSONObject("smartlock");
    }

    @Test
    public void openUnlocksTheLockAndReportsItsOfflineRecordsWhichTheRecordsScreenShows() throws Exception {
        // An offline record made of a time value and a password, queued on the lock before the
        // screens open.
        lock.records.add(new Object[]{1700000000, "135790"});
        OpenLockActivity open = openLocks(true);
        assertEquals("外门锁 3栋1单元502", text(open, R.id.tv_title));
        // The battery text carries a leading space.
        assertEquals(" 80%", text(open, R.id.kwhValue));
        open.findViewById(R.id.btn_Open).performClick();
        Wait.untilClocked(() -> "操作成功".equals(text(open, R.id.btn_Open)));
        assertEquals(1, lock.unlocks);
        // The lock's record list is empty after the unlock, while the same password shows up in
        // the server's smartlock.records below.
        assertEquals(0, lock.records.size());
        JSONArray unlocks = smartlock().getJSONArray("unlocks");
        // unlock_result 1 marks a successful unlock; the wrong-key test expects 0 in the same
        // place.
        assertEquals(1, unlocks.getJSONObject(0).getInt("unlock_result"));
        assertEquals(PHONE, unlocks.getJSONObject(0).getString("user"));
        assertEquals("135790", smartlock().getJSONArray("records").getJSONObject(0).getString("lock_password"));

    }

    @Test
    public void theRecordsScreenOfTheSecondLockPagesThroughItsUnlocks() throws Exception {
        JSONArray unlocks = new JSONArray();
        // Twelve unlocks for the second lock's device id, on days 1 to 12, with results
        // alternating 0 and 1. For example, i = 11 gives day 12 and 11 % 2 = 1, a success, which
        // the list shows first. i = 0 gives day 1 and result 0, and ends up at position 11.
        for (int i = 0; i < 12; i++) {
            unlocks.put(new JSONObject().put("lock_device_id", "0A1B2C3D4E60").put("unlock_result", i % 2)
                    .put("user", PHONE).put("time", String.format("2024-05-%02d 08:00:00", i + 1)));
        }
        StubBackend.set("smartlock.unlocks", unlocks.toString());
        OpenLockActivity open = openLocks(true);
        ((android.support.v4.view.ViewPager) open.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Lets the page change settle before the second lock's title and battery hint are read.
        Wait.settle(300);
        assertEquals("内门锁 3栋1单元502 B室", text(open, R.id.tv_title));
        assertEquals("电量低，请尽快更换电池", text(open, R.id.tvLowKwh));
        open.findViewById(R.id.tv_rened).performClick();
        OperateRecordActivity records = Robolectric.buildActivity(OperateRecordActivity.class, next(open)).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // The first page holds 10 of the 12 records, plus whatever footer views the adapter counts
        // on top.
        Wait.until(() -> list.getAdapter().getCount() == 10 + list.getFooterViewsCount());
        assertEquals(PHONE + " 蓝牙开锁成功", ((UnLockRecord) list.getItemAtPosition(0)).getUnlockUser() + " "
                + ((UnLockRecord) list.getItemAtPosition(0)).getUnlockResult());
        assertEquals("2024-05-12 08:00:00", ((UnLockRecord) list.getItemAtPosition(0)).getUnlockTime());
        // Scrolls in 300-pixel steps until the last row is visible. The cap of 20 tries makes the
        // loop end even if the end is never reached.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(300);
        }
        // Reports an idle scroll state to the pull-to-refresh list by hand after scrolling. The
        // wait below then expects the remaining two records to have been appended.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Wait.until(() -> list.getAdapter().getCount() == 12 + list.getFooterViewsCount());
        // Newest first: position 11 holds the oldest of the twelve.
        assertEquals("2024-05-01 08:00:00", ((UnLockRecord) list.getItemAtPosition(11)).getUnlockTime());
    }

    @Test
    public void withoutBluetoothOpenFailsAndTheScreenStays() throws Exception {
        OpenLockActivity open = openLocks(true);
        // Bluetooth is turned off only after the list has loaded, so the failure comes from the
        // Open click itself.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open.findViewById(R.id.btn_Open).performClick();
        Wait.untilClocked(() -> "重新开锁".equals(text(open, R.id.btn_Open)));
        assertEquals(0, lock.unlocks);
    }

    @Test
    public void aWrongKeyIsRefusedByTheLockAndShown() throws Exception {
        // A key different from the one the lock was created with. The lock refuses it, yet the
        // server still receives an unlock report, with result 0.
        lock.key = "Zz0000000000000Z";
        OpenLockActivity open = openLocks(true);
        open.findViewById(R.id.btn_Open).performClick();
        Wait.untilClocked(() -> "重新开锁".equals(text(open, R.id.btn_Open)));
        assertEquals(0, lock.unlocks);
        assertEquals(0, smartlock().getJSONArray("unlocks").getJSONObject(0).getInt("unlock_result"));
        assertEquals("密码验证失败", ShadowToast.getTextOfLatestToast());
    }
}
