/*
 * Runs a BLE scan through BluetoothScanner with two hooks installed first: a filter that accepts
 * results advertising a service UUID with a fixed prefix, and a listener that turns each accepted
 * result into a LockEntity and passes it to the caller's callback. stopScan ends the scan only if
 * one is running.
 */
package com.zennotec.smartlock.manager;

import android.os.ParcelUuid;

import com.zennotec.services.bluetooth.BluetoothScanner;
import com.zennotec.smartlock.callback.ScanLocksCallback;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.utils.LogUtil;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Scans for nearby locks over BLE.
 */

public class ScanManager {

    private static final int SCAN_TIMEOUT = 15;

    /**
     * Start scanning devices.
     */
    protected void scan(final ScanLocksCallback callback) {
        LogUtil.i("Ble start scan...");

        if (callback == null) return;
        // Returning here leaves a scan that is already running with its old listener and callback.
        if (BluetoothScanner.isScanning()) return;

        BluetoothScanner.setListener(new BluetoothScanner.ScanResultsListener() {
            @Override
            public void onScanResultSupport(ScanResult result) {
                LockEntity lockEntity = new LockEntity();
                final String name = result.getDevice().getName();
                // The device's advertised name serves as the lock id, and the BLE address serves
                // as the lock mac.
                lockEntity.setLockId(name);
                final String mac = result.getDevice().getAddress();
                lockEntity.setLockMac(mac);
                String lockName = name;
                // The display name is the device name plus the last two characters of the address,
                // so a name "L" with address AA:BB:CC:DD:EE:F1 gives "LF1". Addresses of three
                // characters or fewer add nothing.
                if (mac != null && mac.length() > 3) {
                    lockName += mac.substring(mac.length() - 2, mac.length());
                }
                lockEntity.setLockName(lockName);
                callback.onSucceed(lockEntity);
            }
        });

        BluetoothScanner.setAnalysis(new BluetoothScanner.ScanResultsAnalysis() {
            @Override
            public boolean isSupport(ScanResult scanResult) {
                ScanRecord scanRecord = scanResult.getScanRecord();
                List<ParcelUuid> list = scanRecord.getServiceUuids();
                // A null or empty UUID list rejects the result. Otherwise the first UUID with the
                // prefix accepts it.
                if (list != null && list.size() > 0) {
                    for (ParcelUuid parcelUuid : list) {
                        String uuid = parcelUuid.getUuid().toString().toUpperCase();
                        if (uuid.startsWith("00008080")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        BluetoothScanner.scan(SCAN_TIMEOUT);
    }

    protected void stopScan() {
        LogUtil.w("Ble stop scan...");

        if (BluetoothScanner.isScanning()) {
            BluetoothScanner.stopScan();
        }
    }


}
