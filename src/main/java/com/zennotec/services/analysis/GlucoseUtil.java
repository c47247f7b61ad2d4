/*
 * Logs the method name and device address for glucose measurement and measurement context updates.
 * Neither method reads the characteristic's bytes.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.orhanobut.logger.Logger;

/**
 * Parser of a standard GATT profile BluetoothService subscribes to; nothing in this project reads
 * these measurements, so each value is only logged.
 */
public class GlucoseUtil {

    public static void parseGlucoseMeasurement(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("parseGlucoseMeasurement " + address);
    }

    public static void parseGlucoseMeasurementContext(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("parseGlucoseMeasurementContext " + address);
    }
}
