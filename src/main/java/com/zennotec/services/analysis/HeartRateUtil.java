/*
 * Logs the method name and device address for heart rate measurement and body sensor position
 * updates. Neither method reads the characteristic's bytes.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.orhanobut.logger.Logger;

/**
 * Parser of a standard GATT profile BluetoothService subscribes to; nothing in this project reads
 * these measurements, so each value is only logged.
 */
public class HeartRateUtil {

    public static void parseBodySensorPosition(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("parseBodySensorPosition " + address);
    }

    public static void parseHeartRateMeasurement(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("parseHeartRateMeasurement " + address);
    }
}
