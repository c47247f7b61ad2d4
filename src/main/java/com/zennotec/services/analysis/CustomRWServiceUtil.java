package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the value of a custom service's notification to every listener set.
 */
public class CustomRWServiceUtil {

    public interface CustomRWServiceListener {
        void onDataChanged(String address, byte[] values);
    }

    public static List<CustomRWServiceListener> listeners = new CopyOnWriteArrayList<>();

    public static void setListener(CustomRWServiceListener listener) {
        // A listener set again (e.g. a new update after an aborted one) is called once per value.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void parse(String address, BluetoothGattCharacteristic characteristic) {
        for (CustomRWServiceListener listener : listeners) {
            listener.onDataChanged(address, characteristic.getValue());
        }
    }
}
