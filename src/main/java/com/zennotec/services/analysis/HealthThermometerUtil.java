/*
 * Logs the method name and device address for each thermometer measurement update. The
 * characteristic passed in is never read.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.orhanobut.logger.Logger;

/**
 * Parser of a standard GATT profile BluetoothService subscribes to; nothing in this project reads
 * these measurements, so each value is only logged.
 */
public class HealthThermometerUtil {

    public static void parseHealthThermometerMeasurement(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("parseHealthThermometerMeasurement " + address);
    }
}
