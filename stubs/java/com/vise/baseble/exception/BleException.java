/*
 * Stand-in for the vise baseble BLE library, written from this project's callers
 * (com.zennotec.services.v2.BluetoothSDK and BluetoothScanner) over Android's Bluetooth API.
 */
package com.vise.baseble.exception;

import com.vise.baseble.common.BleExceptionCode;

public class BleException {
    private final BleExceptionCode code;

    public BleException(BleExceptionCode code) {
        this.code = code;
    }

    public BleExceptionCode getCode() {
        return code;
    }
}
