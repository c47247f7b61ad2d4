/*
 * Each test reaches a lock model through StandInLocks, re-inits the SDK, and calls one
 * BleLocksManager method with a shared Outcome acting as every callback. It waits until that
 * callback records a result, then checks the result text, the lock model's changed fields and the
 * server's smartlock state. JUnit builds these fields afresh for each test, so lock changes never
 * carry over, while the manager is the SDK's shared instance.
 */
package com.zennotec.smartlock.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrelix.stubs.lock.LockDevice;
import com.belrelix.testing.StandInLocks;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;
import com.zennotec.smartlock.action.BleConnectAction;
import com.zennotec.smartlock.callback.LockInitCallback;
import com.zennotec.smartlock.callback.LockStateCallback;
import com.zennotec.smartlock.callback.ScanLocksCallback;
import com.zennotec.smartlock.callback.UpdateInfoCallback;
import com.zennotec.smartlock.callback.UpdateProgressCallback;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.entity.UpdateInfoEntity;
import com.zennotec.smartlock.service.DfuService;
import com.zennotec.smartlock.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * K5: the SDK's public calls on BleLocksManager as its users make them, with the stand-in lock and the smart-lock
 * cloud of the stand-in server. Branches: a lock that does not answer, low battery on init.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLocksManagerTest {

    /**
     * Used as the fourth LockDevice argument and as the code argument of the password and update
     * calls.
     */
    static final String CODE = "A1B2C3D4E5F6G7H8";
    LockDevice lock = new LockDevice("C8:FD:19:00:10:01", "0A1B2C3D4E5F", "k3T3r0Yb4Bf4Yu8R", CODE);
    /**
     * Its key starts as null; the init test checks that the cloud's key is then written into it.
     */
    LockDevice factory = new LockDevice("C8:FD:19:00:20:01", "FAC000000001", null, "F1A2B3C4D5E6F7A8");
    BleLocksManager manager = BleLocksManager.getInstance();
    Outcome outcome = new Outcome();

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.set("smartlock.pwd_records", "[]");
        // Gives the lock one dial password, 135790, ending 86400 s after 1483200000, that is at
        // 1483286400. The modify test expects that end time to be kept.
        lock.dialPwds.put("135790", 1483200000 + 86400);
    }

    /**
     * Installs the lock, then lets initSdk bind BluetoothService. The wait ends once the SDK holds
     * the binding the later calls need.
     */
    void reach(LockDevice l, boolean answers) throws Exception {
        StandInLocks.install(l, answers);
        BleLocksManager.initSdk(RuntimeEnvironment.getApplication(), BleLocksManager.HostMode.RELEASE_MODE);
        Wait.until(() -> BleLocksManager.bluetoothService != null);
    }

    static LockEntity entity(LockDevice l) {
        LockEntity e = new LockEntity();
        e.setLockId(l.lockId);
        e.setLockMac(l.mac);
        e.setLockName("ZN-Lock");
        return e;
    }

    /**
     * Parses the whole server state on every call, so each check sees the current state.
     */
    static JSONObject smartlock() throws Exception {
        return new JSONObject(StubBackend.state()).getJSONObject("smartlock");
    }

    static JSONObject lastPwdRecord() throws Exception {
        JSONArray records = smartlock().getJSONArray("pwd_records");
        // setUp empties pwd_records, so any record found here was caused by the current test.
        return records.getJSONObject(records.length() - 1);
    }

    @Test
    public void initSmartLockGivesAFactoryLockTheCloudsIdAndKey() throws Exception {
        reach(factory, true);
        LockEntity entity = entity(factory);
        manager.initSmartLock(entity, "F1A2B3C4D5E6F7A8", outcome);
        // untilClocked is used so that delayed posts on the main looper also come due while
        // waiting.
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("ok 1002", outcome.result);
        assertEquals(factory.lockId, entity.getLockId());
        JSONObject cloud = smartlock().getJSONObject("locks").getJSONObject(factory.lockId);
        // The SDK must have written the cloud's key into the lock model.
        assertEquals(cloud.getString("lock_key"), factory.key);
        assertEquals(factory.mac, cloud.getString("lock_mac"));
        assertEquals(80, cloud.getInt("electricity"));
    }

    @Test
    public void repairSmartLockSetsTheLocksClockFromTheCloud() throws Exception {
        // The lock's clock starts one day (86,400,000 ms) off, and after the repair it must be
        // within 5 s.
        lock.clockOffset = 86400000;
        reach(lock, true);
        manager.repairSmartLock(entity(lock), outcome);
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("ok 1015", outcome.result);
        assertTrue(Math.abs(lock.clockOffset) < 5000);
    }

    @Test
    public void modifyDialPwdChangesThePasswordAndKeepsItsEndTime() throws Exception {
        reach(lock, true);
        manager.modifyDialPwd(entity(lock), "135790", "246801", CODE, outcome);
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("ok 1011", outcome.result);
        // The new password 246801 keeps the end time 1483286400 set in setUp, and the old password
        // is gone.
        assertEquals("{246801=1483286400}", lock.dialPwds.toString());
        assertEquals(2, lastPwdRecord().getInt("change_type"));
        assertEquals(1, lastPwdRecord().getInt("is_success"));
    }

    @Test
    public void deleteDialPwdRemovesThePassword() throws Exception {
        reach(lock, true);
        manager.deleteDialPwd(entity(lock), "135790", CODE, outcome);
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("ok 1013", outcome.result);
        assertTrue(lock.dialPwds.isEmpty());
        assertEquals(3, lastPwdRecord().getInt("change_type"));
    }

    @Test
    public void modifyDialPwdEndTimeSetsTheNewEndTime() throws Exception {
        reach(lock, true);
        manager.modifyDialPwdEndTime(entity(lock), "135790", 1735689600, CODE, outcome);
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("ok 1012", outcome.result);
        assertEquals(1735689600, (int) lock.dialPwds.get("135790"));
        assertEquals(1, lastPwdRecord().getInt("change_type"));
    }

    @Test
    public void getFirmwareVersionAnswersTheNewestFirmware() throws Exception {
        reach(lock, true);
        manager.getFirmwareVersion(outcome);
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("ok", outcome.result);
        assertEquals(smartlock().getJSONObject("firmware").getString("md5"), outcome.info.getMd5());
    }

    @Test
    public void checkUpdateFindsNewerFirmwareThanTheLocks() throws Exception {
        reach(lock, true);
        manager.checkUpdate(RuntimeEnvironment.getApplication(), entity(lock), outcome);
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("ok", outcome.result);
        assertEquals(smartlock().getJSONObject("firmware").getString("md5"), outcome.info.getMd5());
    }

    /** The lock takes the update mode and the SDK starts Nordic DFU on it; the stand-in lock speaks no DFU. */
    @Test
    public void updateSmartLockPutsTheLockInUpdateModeAndStartsDfu() throws Exception {
        File zip = File.createTempFile("firmware", ".zip");
        // The file's MD5 is written into the server's firmware record and also passed to
        // updateSmartLock, so both sides name the same file.
        Files.write(zip.toPath(), "firmware 1.3".getBytes());
        String md5 = FileUtils.getFileMd5(zip);
        StubBackend.set("smartlock.firmware.md5", "\"" + md5 + "\"");
        reach(lock, true);
        Application app = RuntimeEnvironment.getApplication();
        manager.updateSmartLock(app, entity(lock), CODE, zip.getPath(), md5, outcome);
        // Waits until Robolectric has recorded a start of DfuService, which is where the lock
        // model's part ends.
        Wait.untilClocked(() -> dfu(app) != null);
        Intent dfu = dfu(app);
        assertEquals(lock.mac, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The first 8 bytes of the first update frame, read in the platform charset, must equal
        // the first 8 characters of CODE.
        assertEquals("A1B2C3D4", new String(lock.updateFrames.get(0), 0, 8));
    }

    static Intent dfu(Application app) {
        // Searches every recorded service start rather than only the next one, so services started
        // earlier do not hide it. Returns null when no such start was recorded.
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> DfuService.class.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
    }

    @Test
    public void startScanLocksFindsALockAdvertisingItsService() throws Exception {
        reach(factory, true);
        manager.stopScanLocks(); // initSdk's own first scan would make startScanLocks return without scanning
        StandInLocks.advertise(factory);
        manager.startScanLocks(outcome);
        Wait.until(() -> outcome.result != null);
        // The scan is stopped once a result has arrived, so the shared manager does not carry a
        // running scan into later tests.
        manager.stopScanLocks();
        assertEquals("found", outcome.result);
        assertEquals("FAC000000001", outcome.lock.getLockId());
        assertEquals(factory.mac, outcome.lock.getLockMac());
        // The expected name is the lock id with 01 appended, unlike advertise, which sets the lock
        // id alone as the device name.
        assertEquals("FAC00000000101", outcome.lock.getLockName());
    }

    /** The init's 30 s run out; the connecting thread ends with it. */
    @Test
    public void aLockThatDoesNotAnswerTimesOut() throws Exception {
        reach(factory, false);
        manager.initSmartLock(entity(factory), "F1A2B3C4D5E6F7A8", outcome);
        // Half a second of real time lets the SDK start connecting. The looper's clock then jumps
        // 33 s at once, past the 30 s limit, so the timeout fires without waiting in real time.
        Wait.settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertEquals("failed 1002", outcome.result);
        assertEquals(4002, manager.getErrorInfo().getCode());
        Wait.settle(500);
        // After another half second, no thread may still hold a frame of BleConnectAction or its
        // nested classes; startsWith also matches names such as BleConnectAction$1.
        assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.stream(s)
                .anyMatch(f -> f.getClassName().startsWith(BleConnectAction.class.getName()))));
    }

    @Test
    public void lowBatteryStopsTheInitBeforeTheCloudIsAsked() throws Exception {
        // A battery of 20 must end the init with error 4007 before any cloud call, so the lock
        // keeps its id and gets no key.
        factory.battery = 20;
        reach(factory, true);
        manager.initSmartLock(entity(factory), "F1A2B3C4D5E6F7A8", outcome);
        Wait.untilClocked(() -> outcome.result != null);
        assertEquals("failed 1002", outcome.result);
        assertEquals(4007, manager.getErrorInfo().getCode());
        assertEquals("FAC000000001", factory.lockId);
        assertNull(factory.key);
    }

    /**
     * One object serves as every callback type. Each answer writes result last, and result is
     * volatile, so a test thread that sees result also sees the lock or info written before it.
     */
    static class Outcome implements LockInitCallback, LockStateCallback, UpdateInfoCallback, UpdateProgressCallback,
            ScanLocksCallback {
        volatile String result;
        LockEntity lock;
        UpdateInfoEntity info;

        public void onSucceed(int code, LockEntity e) {
            lock = e;
            result = "ok " + code;
        }

        public void onSucceed(int code) {
            result = "ok " + code;
        }

        public void onFailed(int code) {
            result = "failed " + code;
        }

        public void onSucceed(UpdateInfoEntity e) {
            info = e;
            result = "ok";
        }

        public void onSucceed(LockEntity e) {
            lock = e;
            result = "found";
        }

        public void onFailed() {
            result = "failed";
        }

        /**
         * Progress and state changes are ignored, because the tests only check the final result.
         */
        public void onProgressChanged(int progress) {
        }

        public void onStateChanged(String state) {
        }
    }
}
