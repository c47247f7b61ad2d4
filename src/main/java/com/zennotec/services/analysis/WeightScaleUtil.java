/*
 * Logs, at verbose level and with the device's address, that a weight-scale feature value or
 * measurement arrived; the characteristic's value itself is never parsed.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.orhanobut.logger.Logger;

/**
 * Parser of a standard GATT profile BluetoothService subscribes to; nothing in this project reads
 * these measurements, so each value is only logged.
 */
public class WeightScaleUtil {

    public static void parseWeightScaleFeature(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("parseWeightScaleFeature " + address);
    }

    public static void setWeightMeasurement(String address, BluetoothGattCharacteristic characteristic) {
        Logger.v("setWeightMeasurement " + address);
    }
}
