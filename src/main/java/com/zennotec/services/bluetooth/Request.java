/*
 * Pairs an operation type with the characteristic it acts on; the constructor is private, so
 * requests are made only through the static factories.
 */
package com.zennotec.services.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One step of the set-up queue BluetoothService runs after service discovery.
 */
public class Request {

    enum Type {
        READ, WRITE, ENABLE_NOTIFICATIONS, ENABLE_INDICATIONS
    }

    /**
     * These fields are package-private and final, so code in this package reads them directly and
     * a request never changes after it is created.
     */
    final Type type;
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;

    private Request(Type type, BluetoothGattCharacteristic characteristic) {
        this.type = type;
        this.characteristic = characteristic;
        this.value = null;
    }

    public static Request newReadRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.READ, characteristic);
    }

    public static Request newEnableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic);
    }

    public static Request newEnableIndicationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_INDICATIONS, characteristic);
    }
}
