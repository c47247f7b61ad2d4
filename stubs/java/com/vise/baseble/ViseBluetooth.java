/*
 * Stand-in for the vise baseble BLE library, written from this project's callers
 * (com.zennotec.services.v2.BluetoothSDK and BluetoothScanner) over Android's Bluetooth API.
 */
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.data.ICharacteristicCallback;
import com.vise.baseble.callback.scan.PeriodLScanCallback;
import com.vise.baseble.common.BleExceptionCode;
import com.vise.baseble.exception.BleException;

import java.util.UUID;

/**
 * One connection at a time: connect by address (services discovered before onConnectSuccess),
 * write and read a characteristic, enable its notifications, and a scan that stops after the
 * scan timeout.
 */
public class ViseBluetooth {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static ViseBluetooth instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothGatt gatt;
    private boolean connected;
    private int scanTimeout = 10000;
    private IConnectCallback connectCallback;
    private ICharacteristicCallback operationCallback;
    private ICharacteristicCallback notifyCallback;

    public static ViseBluetooth getInstance() {
        if (instance == null) {
            instance = new ViseBluetooth();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void connectByMac(String mac, boolean autoConnect, IConnectCallback callback) {
        connectCallback = callback;
        // No connect timeout is armed here, so a connection that hangs never fails and
        // BleExceptionCode.TIMEOUT is never raised; the library's ViseBluetooth fails slow
        // connects and slow reads or writes with a timeout error.
        gatt = adapter().getRemoteDevice(mac.toUpperCase()).connectGatt(context, autoConnect, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, ICharacteristicCallback callback) {
        operationCallback = callback;
        characteristic.setValue(value);
        return gatt != null && gatt.writeCharacteristic(characteristic);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic, ICharacteristicCallback callback) {
        operationCallback = callback;
        return gatt != null && gatt.readCharacteristic(characteristic);
    }

    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, ICharacteristicCallback callback, boolean isIndication) {
        notifyCallback = callback;
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor == null) return false;
        descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    public ViseBluetooth setScanTimeout(int millis) {
        scanTimeout = millis;
        return this;
    }

    public void startLeScan(final android.bluetooth.le.ScanCallback callback) {
        adapter().getBluetoothLeScanner().startScan(callback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLeScan(callback);
                ((PeriodLScanCallback) callback).scanTimeout();
            }
        }, scanTimeout);
    }

    public void stopLeScan(android.bluetooth.le.ScanCallback callback) {
        handler.removeCallbacksAndMessages(null);
        adapter().getBluetoothLeScanner().stopScan(callback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (connected) {
                connected = false;
                connectCallback.onDisconnect();
            } else {
                connectCallback.onConnectFailure(new BleException(BleExceptionCode.CONNECT_ERR));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            connected = status == BluetoothGatt.GATT_SUCCESS;
            if (connected) {
                connectCallback.onConnectSuccess(g, status);
            } else {
                connectCallback.onConnectFailure(new BleException(BleExceptionCode.GATT_ERR));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            result(c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            result(c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (notifyCallback != null) {
                notifyCallback.onSuccess(c);
            }
        }

        private void result(BluetoothGattCharacteristic c, int status) {
            if (operationCallback == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                operationCallback.onSuccess(c);
            } else {
                operationCallback.onFailure(new BleException(BleExceptionCode.GATT_ERR));
            }
        }
    };
}
