/*
 * Connects to one lock by MAC address and reports the result once to a ResultCallback. When
 * SdkConstant.isScanConnect is set, as BleSwitchAction does when Bluetooth turns on, it first
 * scans and connects only after that address appears, then clears the flag. Otherwise it connects
 * directly. The connect runs on an io thread, waits while SdkConstant.BLE_CONNECTING stays true,
 * and then reports SdkConstant.BLE_IS_READY on the main thread. cancelBleConnect stops scanning,
 * disconnects and ends the wait.
 */
package com.zennotec.smartlock.action;

import android.os.ParcelUuid;

import com.zennotec.services.bluetooth.BluetoothScanner;
import com.zennotec.services.v2.BluetoothSDK;
import com.zennotec.smartlock.blewrite.BleWriteUtil;
import com.zennotec.smartlock.callback.ResultCallback;
import com.zennotec.smartlock.constants.ErrorInfoConstant;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.manager.BleLocksManager;
import com.zennotec.smartlock.utils.LogUtil;
import com.zennotec.smartlock.utils.SubscriptionUtil;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description 连接蓝牙
 */

public class BleConnectAction {

    /**
     * Used for the asynchronous result; each bleConnect call replaces it.
     */
    private ResultCallback callback;
    private boolean isConnecting;
    private String mac;
    private Subscription subscription;

    public void bleConnect(String mac, ResultCallback callback) {
        // A null callback makes the whole call do nothing.
        if (callback != null) {
            this.callback = callback;
            this.mac = mac;
            boolean isScan = SdkConstant.isScanConnect;
            if (isScan) {
                scanConnect();
                // Cleared as soon as the scan starts, so only the first connect after the flag is
                // set scans.
                SdkConstant.isScanConnect = false;
            } else {
                connect();
            }
        }
    }

    private void scanConnect() {
        // Stops any earlier scan before the listener and filter are replaced.
        if (BluetoothScanner.isScanning()) {
            BluetoothScanner.stopScan();
        }

        BluetoothScanner.setListener(new BluetoothScanner.ScanResultsListener() {
            @Override
            public void onScanResultSupport(ScanResult result) {
                String sMac = result.getDevice().getAddress();
                // Compares addresses case-insensitively, so a lower-case mac still matches.
                if (sMac != null && sMac.toUpperCase().equals(mac.toUpperCase())) {
                    if (BluetoothScanner.isScanning()) {
                        BluetoothScanner.stopScan();
                    }
                    LogUtil.w("BleConnectAction --> 扫描成功：" + mac);
                    // connect runs only from here, when a matching address is reported.
                    connect();
                }
            }
        });
        BluetoothScanner.setAnalysis(new BluetoothScanner.ScanResultsAnalysis() {
            @Override
            public boolean isSupport(ScanResult scanResult) {
                List<ParcelUuid> uuids = scanResult.getScanRecord().getServiceUuids();
                // 只接受广播了以00008080开头的服务UUID的设备
                if (uuids != null && uuids.size() > 0) {
                    for (ParcelUuid uuid : uuids) {
                        if (uuid.getUuid().toString().toUpperCase().startsWith("00008080")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        LogUtil.w("BleConnectAction --> 开始扫描 ...");
        BluetoothScanner.scan(60);

    }

    private void connect() {
        isConnecting = true;
        // Kept so cancelBleConnect can unsubscribe, which also ends the wait loop below.
        subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Set before connecting; the wait below ends when code elsewhere clears it, or on
                // unsubscribe.
                SdkConstant.BLE_CONNECTING = true;
                LogUtil.w("BleConnectAction --> BLE Connecting 开始连接 ...... ");
                // Connects with the upper-cased address.
                BleLocksManager.bluetoothService.connect(mac.toUpperCase());
                // 等待连接过程结束
                while (SdkConstant.BLE_CONNECTING && !subscriber.isUnsubscribed()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.d("ble_is_connected == " + SdkConstant.BLE_IS_CONNECTED);
                LogUtil.d("ble_is_ready == " + SdkConstant.BLE_IS_READY);
                try {
                    // Extra 200 ms pause before BLE_IS_READY is read.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reports readiness, not BLE_IS_CONNECTED, which is only logged; after a cancel
                // these values are no longer delivered to the subscriber.
                subscriber.onNext(SdkConstant.BLE_IS_READY);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFailed(requestError());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // true leads to onSucceed(null); false leads to onFailed with the BLE
                        // connect error.
                        if (aBoolean) {
                            callback.onSucceed(null);
                            LogUtil.w("connect() --> BLE connect Succeed 开始成功 ......");
                        } else {
                            callback.onFailed(requestError());
                            LogUtil.w("connect() --> BLE connect Failed 开始失败 ......");
                        }
                    }
                });
    }

    /**
     * Builds the one error used for every connect failure, whether it comes from onError or a
     * not-ready result.
     */
    private ErrorInfo requestError() {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(ErrorInfoConstant.ERROR_BLE_CONNECT_CODE);
        errorInfo.setMessage(ErrorInfoConstant.ERROR_BLE_CONNECT_MSG);
        return errorInfo;
    }


    public void cancelBleConnect() {
        if (BluetoothScanner.isScanning()) {
            BluetoothScanner.stopScan();
        }
        // An exception from any disconnect step is only logged, so the flag reset and unsubscribe
        // below still run.
        try {
            BleWriteUtil.getInstance().setDisconnectDevice(mac);
            BleWriteUtil.getInstance().setDisconnectDevice(mac);
            BluetoothSDK.disconnect();
            BleLocksManager.bluetoothService.disconnect(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isConnecting = false;
        // Unsubscribing ends the wait loop, and a pending result is not delivered.
        SubscriptionUtil.unsubscribe(subscription);
    }

}
