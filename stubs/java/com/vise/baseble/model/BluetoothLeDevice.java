/*
 * Stand-in for the vise baseble BLE library, written from this project's callers
 * (com.zennotec.services.v2.BluetoothSDK and BluetoothScanner) over Android's Bluetooth API.
 */
package com.vise.baseble.model;

import android.bluetooth.le.ScanResult;

public class BluetoothLeDevice {
    private final ScanResult result;

    public BluetoothLeDevice(ScanResult result) {
        this.result = result;
    }

    public ScanResult getScanResult() {
        return result;
    }
}
