/*
 * Stand-in for the vise baseble BLE library, written from this project's callers
 * (com.zennotec.services.v2.BluetoothSDK and BluetoothScanner) over Android's Bluetooth API.
 */
package com.vise.baseble.callback;

import android.bluetooth.BluetoothGatt;

import com.vise.baseble.exception.BleException;

public interface IConnectCallback {
    void onConnectSuccess(BluetoothGatt gatt, int status);

    void onConnectFailure(BleException exception);

    void onDisconnect();
}
