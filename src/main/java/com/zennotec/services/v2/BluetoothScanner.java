/*
 * Runs one BLE scan at a time through ViseBluetooth and forwards found devices and timeouts to one
 * static listener. scan starts the library scan with a 5-second library timeout. It also starts a
 * separate RxJava timer of the requested seconds, which reports scan-over and stops the scan.
 * stopScan cancels both. setCallback sets the listener and unbindListener clears it.
 */
package com.zennotec.services.v2;

import android.bluetooth.le.ScanCallback;
import android.content.Context;

import com.vise.baseble.ViseBluetooth;
import com.vise.baseble.callback.scan.PeriodLScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class BluetoothScanner {

    private static boolean isScanning = false;
    private static Subscription scanTimer;
    private static ScanCallback scanCallback;

    public interface V2ScanCallback {
        void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

        void onScanTimeOut();

        void onScanOver();
    }


    public static void scan(int time) {
        scan(time, null);
    }

    public static void scan(int time, Context context) {
        // A call made while a scan runs is ignored, including its time argument.
        if (!isScanning) {
            isScanning = true;
            // A new callback is made for each scan and kept so stopScan can pass the same instance
            // to stopLeScan.
            scanCallback = new PeriodLScanCallback() {
                @Override
                public void scanTimeout() {
                    // After the library's 5-second timeout the flag is cleared, so a new scan can
                    // start; that scan replaces the pending timer.
                    isScanning = false;
                    if (v2ScanCallback != null) {
                        v2ScanCallback.onScanTimeOut();
                    }
                }

                @Override
                public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
                    if (v2ScanCallback != null) {
                        v2ScanCallback.onDeviceFound(bluetoothLeDevice);
                    }
                }
            };
            ViseBluetooth.getInstance()
                    .setScanTimeout(5000)
                    .startLeScan(scanCallback);
            if (scanTimer != null) {
                scanTimer.unsubscribe();
            }
            // Fires once after time seconds; for example scan(60) reports onScanOver after 60 s
            // unless stopScan cancels the timer first.
            scanTimer = Observable.timer(time, TimeUnit.SECONDS)
                    .doOnNext(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // With no listener set, the timer fires but neither reports nor calls
                            // stopScan.
                            if (v2ScanCallback != null) {
                                v2ScanCallback.onScanOver();
                                stopScan();
                            }
                        }
                    })
                    .subscribe();
        }
    }

    public static void stopScan() {
        if (isScanning) {
            // The library scan is stopped only while the flag is set; after the library timeout
            // the flag is already cleared.
            ViseBluetooth.getInstance().stopLeScan(scanCallback);
            isScanning = false;
        }
        if (scanTimer != null) {
            scanTimer.unsubscribe();
        }
    }

    public static boolean isScanning() {
        return isScanning;
    }

    private static V2ScanCallback v2ScanCallback;

    public static void setCallback(V2ScanCallback callback) {
        v2ScanCallback = callback;
    }

    public static void unbindListener() {
        v2ScanCallback = null;
    }
}
