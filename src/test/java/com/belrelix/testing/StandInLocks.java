/*
 * Wires lock models into Robolectric's Bluetooth shadows. install rebinds the SDK's
 * BluetoothService, enables the default adapter and hooks GATT connections to one MAC. seeded
 * installs the two locks of the seed data, and advertise adds a scan result. Because each install
 * clears BleLocksManager.bluetoothService, the SDK's next init binds the service registered here.
 */
package com.belrelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belrelix.stubs.lock.LockDevice;
import com.zennotec.services.bluetooth.BluetoothService;
import com.zennotec.smartlock.manager.BleLocksManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Puts stand-in locks (stubs/.../lock/LockDevice) within the app's Bluetooth reach under Robolectric: the SDK's
 * BluetoothService bound afresh (Robolectric binds only what it is given; the SDK keeps the last one in a static),
 * Bluetooth on, and each new GATT connection to a lock's address gets the lock's service and its callback, and
 * connects. A lock that does not answer (answers false) never connects. advertise puts a lock's advertisement in the
 * air for the scans started after.
 */
public final class StandInLocks {

    /** The locks of stubs/server/seed-lock.json (their MACs, lock ids, keys and batteries), answering. */
    public static void seeded() {
        install(new LockDevice("C8:FD:19:00:10:01", "0A1B2C3D4E5F", "k3Y9x2Qa7Lm4Pw8Z", "A1B2C3D4E5F6G7H8"), true);
        // The second lock shares the first lock's fourth argument but has its own MAC, id and key,
        // and it reports a battery of 18.
        LockDevice second = new LockDevice("C8:FD:19:00:10:02", "0A1B2C3D4E60", "Hq5Tz8Wc1Rb6Ny3M", "A1B2C3D4E5F6G7H8");
        second.battery = 18;
        install(second, true);
    }

    public static void install(LockDevice lock, boolean answers) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the SDK does not keep the service bound for an earlier test.
        // BleLocksManagerTest.reach waits for it to be set again after initSdk.
        BleLocksManager.bluetoothService = null;
        // A new service is created and the binder from its onBind(null) is registered for the
        // component, so each install hands out the binder of its own instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.buildService(BluetoothService.class).create().get().onBind(null));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The interceptor is keyed to the lock's MAC and runs on each GATT connection to that
        // device. It adds the lock's service for discovery and replaces the app's callback with
        // the one lock.connect builds from it.
        shadowOf(adapter.getRemoteDevice(lock.mac)).setGattConnectionInterceptor((BluetoothGatt gatt) -> {
            ShadowBluetoothGatt g = Shadow.extract(gatt);
            g.addDiscoverableService(lock.service());
            g.setGattCallback(lock.connect(gatt, g.getGattCallback()));
            if (answers) {
                // Posted to the main looper, so the connection is reported on a later turn that
                // tests run through Wait. A lock that does not answer is never reported as
                // connected.
                new Handler(Looper.getMainLooper()).post(() -> g.notifyConnection(lock.mac));
            }
        });
    }

    public static void advertise(LockDevice lock) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(lock.mac);
        // The device is named after the lock id before its scan result is added.
        shadowOf(device).setName(lock.lockId);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // The result carries the lock's advertisement bytes parsed as a scan record, a fixed RSSI
        // of -60, and the current elapsed time as its timestamp.
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(lock.advertisement()), -60,
                SystemClock.elapsedRealtimeNanos()));
    }
}
