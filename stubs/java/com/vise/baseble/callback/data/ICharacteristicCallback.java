/*
 * Stand-in for the vise baseble BLE library, written from this project's callers
 * (com.zennotec.services.v2.BluetoothSDK and BluetoothScanner) over Android's Bluetooth API.
 */
package com.vise.baseble.callback.data;

import android.bluetooth.BluetoothGattCharacteristic;

import com.vise.baseble.exception.BleException;

public interface ICharacteristicCallback {
    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(BleException exception);
}
