/*
 * Logs the method name and device address for each cycling speed and cadence update. The
 * characteristic passed in is never read.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.orhanobut.logger.Logger;

/**
 * Parser of a standard GATT profile BluetoothService subscribes to; nothing in this project reads
 * these measurements, so each value is only logged.
 */
public class CyclingSpeedCadenceUtil {

    public static void parseCyclingSpeedCadenceMeasurement(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("parseCyclingSpeedCadenceMeasurement " + address);
    }
}
