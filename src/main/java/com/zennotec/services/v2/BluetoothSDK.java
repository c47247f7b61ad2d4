/*
 * Wraps one process-wide BLE connection, held by the ViseBluetooth singleton, behind static calls,
 * and reports each outcome as an Android broadcast sent through the context saved by init. A
 * successful connect turns on notifications for the read characteristic of each registered custom
 * service that the device offers, and CustomRWServiceUtil parses the incoming data. Connect
 * success, and a disconnect seen while the connected flag is set, start a one-second operation
 * lock. While the lock is set, connect and disconnect block their calling thread. init must run
 * before anything that broadcasts, because the broadcast path uses the saved context.
 */
package com.zennotec.services.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennotec.services.analysis.CustomRWServiceUtil;
import com.zennotec.services.bean.CustomRWService;
import com.zennotec.services.bluetooth.ServiceManager;
import com.vise.baseble.ViseBluetooth;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.data.ICharacteristicCallback;
import com.vise.baseble.common.BleExceptionCode;
import com.vise.baseble.exception.BleException;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class BluetoothSDK {

    /**
     * Saved by init and used for every broadcast; it stays null until init runs, so a broadcast
     * sent earlier throws.
     */
    private static Context mContext;
    /**
     * Sequence number put in each broadcast as the "count" extra and incremented after use, so
     * receivers see 0, 1, 2 … across all actions together.
     */
    private static int count = 0;
    /**
     * Set by the connect callbacks and read in onDisconnect to decide whether that disconnect
     * starts the operation lock.
     */
    private static boolean isConnect = false;
    /**
     * True for about one second after startLock; connect and disconnect poll it before acting.
     */
    private static boolean operationLock = false;

    /**
     * 初始化蓝牙库，保存上下文
     *
     * @param context 用于发送广播
     */
    public static void init(Context context) {
        ViseBluetooth.getInstance().init(context);
        mContext = context;
    }

    /**
     * 连接对应mac的设备，等待操作锁释放后执行
     *
     * @param mac 设备地址
     */
    public static void connect(final String mac) {
        // Polls in 100 ms steps, so the caller can wait up to about a second after a lock starts;
        // an interrupt is only logged and the wait goes on.
        while (operationLock) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The outcome comes later through connectCallback, not from this call.
        ViseBluetooth.getInstance().connectByMac(mac, false, connectCallback);
    }

    /**
     * 断开与设备的连接，等待操作锁释放后执行
     */
    public static void disconnect() {
        while (operationLock) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Same wait as connect, so a disconnect is not issued within the lock's second after a
        // connect or disconnect event.
        ViseBluetooth.getInstance().disconnect();
    }

    /**
     * 关闭蓝牙连接
     */
    public static void close() {
        ViseBluetooth.getInstance().close();
    }

    /**
     * 返回是否已连接
     *
     * @return true:已连接 false:未连接
     */
    public static boolean isConnected() {
        return ViseBluetooth.getInstance().isConnected();
    }

    /**
     * 写数据，通过UUID的方式
     *
     * @param service UUID
     * @param chara   UUID
     * @param values  写数组
     * @return 是否正在写入
     */
    public static boolean write(UUID service, UUID chara, byte[] values) {
        // The GATT is null until a connection exists, and then nothing is written.
        BluetoothGatt bluetoothGatt = ViseBluetooth.getInstance().getBluetoothGatt();
        if (bluetoothGatt != null) {
            // Looks up the service once; returns false when the service UUID is not present on
            // the GATT.
            // 获取服务，不存在时返回false
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(service);
            if (bluetoothGattService == null)
                return false;
            // Null when the characteristic UUID is not in the service, giving false below.
            BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(chara);
            if (bluetoothGattCharacteristic != null) {
                // Returns the library's immediate result; completion is reported later by the
                // shared callback as a write_success or write_failure broadcast.
                return ViseBluetooth.getInstance().writeCharacteristic(bluetoothGattCharacteristic, values, callback);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 断开时写数据，通过UUID的方式
     *
     * @param service UUID
     * @param chara   UUID
     * @param values  写数组
     */
    public static void disconnectWrite(UUID service, UUID chara, byte[] values) {
        // Same lookup as write, but every miss is silent and the library's result is dropped.
        BluetoothGatt bluetoothGatt = ViseBluetooth.getInstance().getBluetoothGatt();
        if (bluetoothGatt != null) {
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(service);
            if (bluetoothGattService != null) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(chara);
                if (bluetoothGattCharacteristic != null) {
                    ViseBluetooth.getInstance().writeCharacteristic(bluetoothGattCharacteristic, values, callback);
                }
            }
        }
    }

    /**
     * 向设备写数据
     *
     * @return true:准备成功，请等待数据发送 false：准备失败
     */
    public static boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            // Writes the value already stored on the characteristic; the outcome is broadcast as
            // 207 (write_success) or 208 (write_failure).
            return ViseBluetooth.getInstance().writeCharacteristic(characteristic, characteristic.getValue(), new ICharacteristicCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    sendBroadcast(207);
                }

                @Override
                public void onFailure(BleException exception) {
                    sendBroadcast(208);
                }
            });
        }
        // Reached only when the characteristic is null.
        return false;
    }

    /**
     * 从设备读数据
     */
    public static boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            // The outcome is broadcast as 213 (read_success) or 214 (read_fail); the broadcast
            // itself carries no read value.
            return ViseBluetooth.getInstance().readCharacteristic(characteristic, new ICharacteristicCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    sendBroadcast(213);
                }

                @Override
                public void onFailure(BleException exception) {
                    sendBroadcast(214);
                }
            });
        }
        return false;
    }

    private static void sendBroadcast(int code) {
        sendBroadcast(code, null);
    }

    /**
     * value is read only for code 402, where it must be a BleExceptionCode. Codes with no case get
     * the bare "com.zennotec.ble.v2" action.
     */
    private static void sendBroadcast(int code, Object value) {
        String action;
        Intent intent = new Intent();
        // Maps each internal code to an action string; for example sendBroadcast(402, code) sends
        // connect_failure with the exception code under the "code" extra.
        switch (code) {
            case 207:
                action = "com.zennotec.ble.v2.write_success";
                break;
            case 208:
                action = "com.zennotec.ble.v2.write_failure";
                break;
            case 202:
                action = "com.zennotec.ble.v2.connected";
                break;
            case 203:
                action = "com.zennotec.ble.v2.disconnect";
                break;
            case 402:
                action = "com.zennotec.ble.v2.connect_failure";
                intent.putExtra("code", (BleExceptionCode) value);
                break;
            case 213:
                action = "com.zennotec.ble.v2.read_success";
                break;
            case 214:
                action = "com.zennotec.ble.v2.read_fail";
                break;
            default:
                action = "com.zennotec.ble.v2";
                break;
        }
        // Post-increment, so the first broadcast after start carries 0.
        intent.putExtra("count", count++);
        intent.setAction(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Notification callback attached to each matching read characteristic on connect; each
     * notification is parsed together with the device address, and failures are ignored.
     */
    private static ICharacteristicCallback characteristicCallback = new ICharacteristicCallback() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
            // Reads the address from the live GATT when the notification arrives, not from the
            // connect moment.
            CustomRWServiceUtil.parse(ViseBluetooth.getInstance().getBluetoothGatt().getDevice().getAddress(), characteristic);
        }

        @Override
        public void onFailure(BleException exception) {
        }
    };

    private static IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {
            // For each discovered service whose UUID matches a registered CustomRWService, enables
            // notifications on its read characteristic; a service listed twice in ServiceManager
            // is enabled twice.
            for (BluetoothGattService bluetoothGattService : gatt.getServices()) {
                for (CustomRWService customRWService : ServiceManager.serviceList) {
                    if (customRWService.getServiceUUID().equals(bluetoothGattService.getUuid())) {
                        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(customRWService.getReadCharaUUID());
                        ViseBluetooth.getInstance().enableCharacteristicNotification(characteristic, characteristicCallback, false);
                    }
                }
            }
            // Broadcasts connected, then starts the lock so an immediate connect or disconnect
            // waits one second.
            sendBroadcast(202);
            isConnect = true;
            startLock();
        }


        @Override
        public void onConnectFailure(BleException exception) {
            // exception.getCode() supplies the value placed in the broadcast's "code" extra.
            sendBroadcast(402, exception.getCode());
            isConnect = true;
        }

        @Override
        public void onDisconnect() {
            // The lock starts only if the connected flag was set; clearing it afterwards keeps a
            // repeated disconnect report from starting the lock again.
            sendBroadcast(203);
            if (isConnect) {
                startLock();
            }
            isConnect = false;
        }
    };

    /**
     * Shared write callback used by write and disconnectWrite.
     */
    static ICharacteristicCallback callback = new ICharacteristicCallback() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
            sendBroadcast(207);
        }

        @Override
        public void onFailure(BleException exception) {
            sendBroadcast(208);
        }
    };

    /**
     * 加操作锁，一秒后释放
     */
    private static void startLock() {
        // Overlapping calls each start their own timer, and the first one to fire clears the lock.
        operationLock = true;
        // Observable.timer emits once on RxJava's computation scheduler by default, so the flag is
        // cleared from that thread.
        Observable.timer(1, TimeUnit.SECONDS)
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Log.d("BluetoothSDK", "aLong:" + aLong);
                        operationLock = false;
                    }
                }).subscribe();
    }
}
