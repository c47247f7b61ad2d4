/*
 * Asks a lock for its device info and turns the reply into a firmware version, a battery level and
 * a pass/fail result. getLockInfo registers this object on the default EventBus, posts a
 * StartWriteEvent, and asks BleWriteUtil for the device info on an io thread. The reply arrives as
 * a GetLockInfoEvent on the main thread. Success needs either an unlock request or a battery of at
 * least 50. Each reply, and any error while sending the request, ends with unsubscribing and
 * unregistering.
 */
package com.zennotec.smartlock.action;

import com.zennotec.smartlock.blewrite.BleWriteUtil;
import com.zennotec.smartlock.callback.ResultCallback;
import com.zennotec.smartlock.constants.ErrorInfoConstant;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.event.GetLockInfoEvent;
import com.zennotec.smartlock.event.StartWriteEvent;
import com.zennotec.smartlock.utils.LogUtil;
import com.zennotec.smartlock.utils.SubscriptionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description 获取锁 电量 和 固件版本号
 */

public class GetLockInfoAction {

    private ResultCallback callback;
    private String mac;
    /**
     * Reset to 0 on each request; holds the last parsed level.
     */
    private int battery = 0;
    /**
     * Not reset per request, so it keeps the previous version until a new reply arrives.
     */
    private String version = "";
    /**
     * When true, the battery threshold check is skipped.
     */
    private boolean isUnlock = false;
    private Subscription subscription;

    public void getLockInfo(String mac, ResultCallback callBack, boolean isUnlock) {
        if (callBack != null) {
            // The check avoids EventBus's exception for registering the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            this.mac = mac;
            this.callback = callBack;
            this.isUnlock = isUnlock;
            battery = 0;
            subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    EventBus.getDefault().post(new StartWriteEvent((byte) 9));
                    LogUtil.w("GetLockInfoAction --> 蓝牙写入 ...");
                    BleWriteUtil.getInstance().getDeviceInfo(mac);
                    // Emits true right after the request is sent; the real result comes through
                    // onGetLockInfoEvent, so onNext does nothing.
                    subscriber.onNext(true);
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
                            callback.onFailed(requestError(ErrorInfoConstant.ERROR_GET_DEVICE_INFO_CODE,
                                    ErrorInfoConstant.ERROR_GET_DEVICE_INFO_MSG));
                            cancelGetLockInfo();
                        }

                        @Override
                        public void onNext(Boolean success) {

                        }
                    });
        }
    }

    private ErrorInfo requestError(int code, String message) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(code);
        errorInfo.setMessage(message);
        return errorInfo;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLockInfoEvent(GetLockInfoEvent event) {
        if (event.isWriteSuccess()) {
            byte[] data = event.getValues();
            // Bytes 2 and 3 are read as unsigned numbers joined by a dot, and byte 4 is the
            // battery; for example 0x01, 0x0A, 0x55 gives "1.10" and 85. The array needs at least
            // 5 bytes.
            version = (data[2] & 0xff) + "." + (data[3] & 0xff);
            SdkConstant.NEW_FIRMWARE_VERSION = version;
            battery = data[4] & 0xff; // 电量
            // For example, battery 49 with isUnlock false fails with the low-battery error, while
            // 50 passes.
            if (isUnlock || battery >= 50) {
                LogUtil.w("GetLockInfoAction --> 蓝牙写入 成功...");
                callback.onSucceed(null);
            } else {
                callback.onFailed(requestError(ErrorInfoConstant.ERROR_BATTERY_LOW_CODE,
                        ErrorInfoConstant.ERROR_BATTERY_LOW_MSG));
            }
        } else {
            callback.onFailed(requestError(ErrorInfoConstant.ERROR_GET_DEVICE_INFO_CODE,
                    ErrorInfoConstant.ERROR_GET_DEVICE_INFO_MSG));
        }
        // Runs after every reply, so each request yields at most one event-driven callback.
        cancelGetLockInfo();
    }

    /**
     * 获取电量
     */
    public int getBattery() {
        return battery;
    }

    /**
     * 获取固件版本
     */
    public String getFirmwareVersion() {
        return version;
    }


    /**
     * 解除订阅，反注册
     */
    public void cancelGetLockInfo() {
        // Can be called more than once; the registration check makes repeat calls skip unregister.
        SubscriptionUtil.unsubscribe(subscription);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }




}
