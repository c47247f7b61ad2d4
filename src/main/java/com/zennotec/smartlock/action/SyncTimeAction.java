/*
 * Runs the lock time sync as a chain of steps: fetch a token if none is cached, ask the server for
 * the current time, write it to the lock over BLE, then wait for the lock's reply. The reply
 * arrives as a SyncTimeEvent from BleLockReceiver through EventBus, which this instance is
 * registered for while a sync runs. The counter current is shared by the network, write and reply
 * steps, and any failure that may be retried restarts from loadToken. Every final outcome calls
 * the ResultCallback once and then cancelSyncTime, which tears down requests, the subscription and
 * the registration.
 */
package com.zennotec.smartlock.action;

import com.zennotec.smartlock.blewrite.BleDataParser;
import com.zennotec.smartlock.blewrite.BleWriteUtil;
import com.zennotec.smartlock.callback.ResultCallback;
import com.zennotec.smartlock.constants.ErrorInfoConstant;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.entity.SyncTimeEntity;
import com.zennotec.smartlock.event.StartWriteEvent;
import com.zennotec.smartlock.event.SyncTimeEvent;
import com.zennotec.smartlock.http.HttpRequest;
import com.zennotec.smartlock.utils.ConvertUtils;
import com.zennotec.smartlock.utils.LogUtil;
import com.zennotec.smartlock.utils.StringUtil;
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
 * 同步时间
 */
public class SyncTimeAction {
    /**
     * Tags passed with each HTTP request so that cancelSyncTime can cancel the token and sync-time
     * calls by tag.
     */
    private static String TOKEN_TAG = "synctimeaction_token_tag";
    private static String SYNCTIME_TAG = "synctimeaction_synctime_tag";

    private ResultCallback callback;
    private String mac;
    private LockEntity lockEntity;
    /**
     * Retry counter shared by every step; it starts at 0 and each failure below 2 increments it
     * and restarts, so failures at 0, 1 and 2 give three attempts in all before the failure
     * callback runs.
     */
    private int current;
    /**
     * Handle of the BLE write Observable, kept so it can be unsubscribed when the reply arrives or
     * the sync is cancelled.
     */
    private Subscription subscription;

    public void syncTimeTime(LockEntity lockEntity, ResultCallback callBack) {
        // Null arguments return at once and no callback is ever called.
        if (callBack == null || lockEntity == null) return;
        this.callback = callBack;
        this.lockEntity = lockEntity;
        this.mac = lockEntity.getLockMac();
        current = 0;

        // Registration must happen before the request chain starts so the SyncTimeEvent posted
        // after the write reaches onSyncTimeEvent; the check avoids registering twice when an
        // instance is reused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadToken();
    }

    private void loadToken() {
        // The token request runs only when SdkConstant.TOKEN is empty, so a retry with a cached
        // token goes straight to loadSyncTime.
        if (StringUtil.isEmpty(SdkConstant.TOKEN)) {
            LogUtil.w("SyncTimeAction --> 网络请求(1)  ...");
            HttpRequest.getToken(TOKEN_TAG, new ResultCallback() {
                @Override
                public void onSucceed(Object o) {
                    LogUtil.w("SyncTimeAction --> 网络请求(1) 成功...");
                    loadSyncTime();
                }

                @Override
                public void onFailed(ErrorInfo error) {
                    // If this was the third attempt the error is reported and everything is torn
                    // down; otherwise the whole flow restarts with the counter raised.
                    if (current == 2) {
                        callback.onFailed(error);    // 失败回调
                        cancelSyncTime();
                    } else if (current < 2) {
                        current++;
                        loadToken();
                    }
                }
            });
        } else {
            loadSyncTime();
        }
    }

    private void loadSyncTime() {
        LogUtil.w("SyncTimeAction --> 网络请求(2) ...");
        // The current_time in the server reply is the value written to the lock; a failure here
        // also restarts from loadToken.
        HttpRequest.getSyncTime(SYNCTIME_TAG, 2, SdkConstant.SDK_VERSION, lockEntity.getLockId(), new ResultCallback<SyncTimeEntity>() {
            @Override
            public void onSucceed(SyncTimeEntity syncTimeEntity) {
                LogUtil.w("SyncTimeAction --> 网络请求(2) 成功...");
                writeData(syncTimeEntity.getCurrent_time());
            }

            @Override
            public void onFailed(ErrorInfo error) {
                if (current == 2) {
                    callback.onFailed(error);    // 失败回调
                    cancelSyncTime();
                } else if (current < 2) {
                    current++;
                    loadToken();
                }
            }
        });
    }

    private void writeData(final String syncTime) {
        LogUtil.w("SyncTimeAction --> 蓝牙写入 ...");
        subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Code 2 is posted before the write so that BleLockReceiver routes the lock's
                // reply as a SyncTimeEvent; this Observable only covers the write call itself.
                EventBus.getDefault().post(new StartWriteEvent((byte) 2));
                BleWriteUtil.getInstance().setSyncTime(mac, syncTime);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Reached only if the write call throws; it follows the same three-attempt rule as
                // the network steps.
                if (current < 2) {
                    current++;
                    loadToken();
                } else {
                    callback.onFailed(requestError());    // 失败回调
                    cancelSyncTime();
                }
            }

            @Override
            public void onNext(Boolean aBoolean) {
            }
        });
    }

    /*
     * 接收蓝牙写入同步时间的结果，内容为 "00" 时表示成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncTimeEvent(SyncTimeEvent event) {
        // Once a reply or a write failure has arrived, the write Observable is no longer needed.
        SubscriptionUtil.unsubscribe(subscription);
        if (event.isWriteSuccess()) {
            String valueStr = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(event.getValues()));
            // The payload is the packet without header, command code and checksum, and it must
            // read "00"; any other payload fails at once without a retry.
            if (!StringUtil.isEmpty(valueStr) && "00".equals(valueStr)) {
                LogUtil.w("SyncTimeAction --> 蓝牙写入 成功...");
                callback.onSucceed(null);
                cancelSyncTime();
            } else {
                callback.onFailed(requestError());    // 失败回调
                cancelSyncTime();
            }
        } else {
            // A failed write carries no values and restarts the flow from loadToken while attempts
            // remain.
            if (current < 2) {
                current++;
                loadToken();
            } else {
                callback.onFailed(requestError());    // 失败回调
                cancelSyncTime();
            }
        }
    }

    /**
     * 取消同步时间
     */
    public void cancelSyncTime() {
        // Called after every final success or failure and also usable from outside; unregistering
        // makes later events from the receiver go unheard.
        HttpRequest.cancelCall(TOKEN_TAG);
        HttpRequest.cancelCall(SYNCTIME_TAG);
        SubscriptionUtil.unsubscribe(subscription);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 同步时间失败的错误信息
     *
     * @return ErrorInfo
     */
    private ErrorInfo requestError() {
        // The same fixed sync-time error is used for every BLE-side failure, while network
        // failures pass on the server's own ErrorInfo.
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(ErrorInfoConstant.ERROR_SYNC_TIME_CODE);
        errorInfo.setMessage(ErrorInfoConstant.ERROR_SYNC_TIME_MSG);
        return errorInfo;
    }
}
