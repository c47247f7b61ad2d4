/*
 * Stand-in for the vise baseble BLE library, written from this project's callers
 * (com.zennotec.services.v2.BluetoothSDK and BluetoothScanner) over Android's Bluetooth API.
 */
package com.vise.baseble.callback.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.vise.baseble.model.BluetoothLeDevice;

/** A scan that ends by itself after the library's scan timeout (scanTimeout). */
public abstract class PeriodLScanCallback extends ScanCallback {

    public abstract void scanTimeout();

    public abstract void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Passes on an empty device; the library builds one from the result.
        onDeviceFound(new BluetoothLeDevice());
    }
}
