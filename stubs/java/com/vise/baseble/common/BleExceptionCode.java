/*
 * Stand-in for the vise baseble BLE library, written from this project's callers
 * (com.zennotec.services.v2.BluetoothSDK and BluetoothScanner) over Android's Bluetooth API.
 */
package com.vise.baseble.common;

public enum BleExceptionCode {
    TIMEOUT, CONNECT_ERR, GATT_ERR
}
