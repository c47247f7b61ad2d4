/*
 * Initializes one lock as a chain of asynchronous steps, each started from the previous step's
 * success: Bluetooth connect, time sync, lock info read, an HTTP request for a device id and key,
 * a Bluetooth write of the id, three confirmed key writes, and an HTTP upload. The two write
 * stages report back through EventBus events handled on the main thread, so the instance registers
 * itself for the run. isInitializing blocks a second run and a 30 s timer bounds the chain. Every
 * reported outcome goes through DelayResultCallback, which tears everything down and calls back
 * 2000 ms later.
 */
package com.zennotec.smartlock.manager;

import android.os.Handler;

import com.zennotec.smartlock.action.BleConnectAction;
import com.zennotec.smartlock.action.GetLockInfoAction;
import com.zennotec.smartlock.action.SyncTimeAction;
import com.zennotec.smartlock.blewrite.BleDataParser;
import com.zennotec.smartlock.blewrite.BleWriteUtil;
import com.zennotec.smartlock.callback.LockInitCallback;
import com.zennotec.smartlock.callback.ResultCallback;
import com.zennotec.smartlock.constants.ErrorInfoConstant;
import com.zennotec.smartlock.constants.OperationCode;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.InitLockEntity;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.event.InitLockIdEvent;
import com.zennotec.smartlock.event.InitLockKeyEvent;
import com.zennotec.smartlock.event.StartWriteEvent;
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

public class InitLockManager {

    /**
     * True from the start of initSmartLock until cancelInitSmartLock; while set, further
     * initSmartLock calls return without any callback.
     */
    private boolean isInitializing;
    private String mac;
    private BleConnectAction bleConnectAction;
    private ErrorInfo errorInfo;
    private InitLockEntity initLockEntity;
    private LockInitCallback callback;
    private LockEntity lockEntity;
    private String serviceCode;
    /**
     * Set true only by a successful upload and read only when DelayResultCallback snapshots it.
     */
    private boolean initSuccess;
    private byte[] lockBytes;
    /**
     * Key part being written, 1 to 3; the key event handler checks the lock's reply against the
     * acknowledgement expected for this part.
     */
    private int currentKey;
    private Subscription writeKeySub;
    private SyncTimeAction syncTimeAction;
    private GetLockInfoAction getLockInfoAction;
    /**
     * Tags given to HttpRequest so cancelInitSmartLock can abort the upload and the init request
     * by name.
     */
    private static String UPLOADLOCK_TAG = "init_uploadlock_tag";
    private static String LOCKDEVICE_TAG = "init_lockdevice_tag";
    private Subscription writeIdSub;
    /**
     * Limit in milliseconds for the whole chain, counted from initSmartLock rather than per step.
     */
    private static int TIME_OUT = 30000;
    private Handler timeHandler;

    protected void initSmartLock(LockEntity lockEntity, String serviceCode, LockInitCallback callBack) {
        // A null callback could never be told the result, so the call is dropped; a call during a
        // run is dropped the same way.
        if (isInitializing || callBack == null) {
            return;
        }
        isInitializing = true;
        callback = callBack;
        this.lockEntity = lockEntity;
        // lockEntity may still be null here; the guard lets the fields be set before the parameter
        // check reports the problem.
        mac = lockEntity == null ? null : lockEntity.getLockMac();
        this.serviceCode = serviceCode;
        initSuccess = false;
        if (StringUtil.isEmpty(serviceCode) || StringUtil.isNullEntity(lockEntity)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
            // Missing parameters fail through the normal delayed path, so the caller sees the same
            // 2000 ms delay as for other failures.
            DelayResultCallback();
            cancelInitSmartLock();
            return;
        }
        // Registration lets the two @Subscribe handlers receive the id and key write results;
        // cancelInitSmartLock unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //time
        timeHandler = new Handler();
        // The Handler is bound to the calling thread's Looper; if the chain has not ended within
        // TIME_OUT the run fails with the timeout error, and any earlier end removes this timer.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setErrorInfo(ErrorInfoConstant.ERROR_TIMEOUT_CODE, ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                DelayResultCallback();
            }
        }, TIME_OUT);
        connectBle();
    }

    /**
     * @desc 1.bleConnect->2.syncTime->3.getLockInfo->4.initLock->5.writeLockId
     */
    private void connectBle() {
        if (bleConnectAction == null) {
            bleConnectAction = new BleConnectAction();
        }
        // Each step keeps its action in a field so cancelInitSmartLock can stop it; a failure
        // stores the action's own ErrorInfo and ends the run.
        bleConnectAction.bleConnect(lockEntity.getLockMac(), new ResultCallback() {
            @Override
            public void onSucceed(Object object) {
                syncTime();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                errorInfo = error;
                DelayResultCallback();
            }
        });
    }

    private void syncTime() {
        if (syncTimeAction == null) {
            syncTimeAction = new SyncTimeAction();
        }
        syncTimeAction.syncTimeTime(lockEntity, new ResultCallback() {
            @Override
            public void onSucceed(Object object) {
                getLockInfo();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                errorInfo = error;
                DelayResultCallback();
            }
        });
    }

    private void getLockInfo() {
        if (getLockInfoAction == null) {
            getLockInfoAction = new GetLockInfoAction();
        }
        // The action object is kept after success because initLockCallback later reads its battery
        // value for the upload.
        getLockInfoAction.getLockInfo(mac, new ResultCallback() {
            @Override
            public void onSucceed(Object object) {
                initLock();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                errorInfo = error;
                DelayResultCallback();
            }
        }, false);
    }

    private void initLock() {
        // The answer carries the device id and key used by the two write stages; the request is
        // tagged so it can be cancelled.
        HttpRequest.initLock(LOCKDEVICE_TAG, 2, SdkConstant.SDK_VERSION, serviceCode, lockEntity.getLockId(), new ResultCallback<InitLockEntity>() {
            @Override
            public void onSucceed(InitLockEntity initLockEntity) {
                InitLockManager.this.initLockEntity = initLockEntity;
                writeLockId();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                errorInfo = error;
                DelayResultCallback();
            }
        });
    }

    private void writeLockId() {
        // The write runs on an io thread and the subscriber ignores its result; the lock's answer
        // arrives later as an InitLockIdEvent, and an error here is only printed, leaving the
        // timeout to end the run.
        writeIdSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.i("write lockid");
                EventBus.getDefault().post(new StartWriteEvent((byte) 4));
                BleWriteUtil.getInstance().setLockId(mac, initLockEntity.getLock_device_id());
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
            }

            @Override
            public void onNext(Boolean aBoolean) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitLockIdEvent(InitLockIdEvent event) {
        // The write subscription is released once the lock answers, whatever the answer.
        SubscriptionUtil.unsubscribe(writeIdSub);
        if (event.isWriteSuccess()) {
            lockBytes = BleWriteUtil.getInstance().getLockBytes(initLockEntity.getLock_key());
            // The entity takes the new device id here, so both the upload and the success callback
            // carry it.
            lockEntity.setLockId(initLockEntity.getLock_device_id());
            // Key writing always restarts at part 1, even if an earlier run stopped partway.
            currentKey = 1;
            writeLockKey();
        } else {
            initLockFail();
        }
    }

    private void writeLockKey() {
        writeKeySub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.i("write lockkey  =========  " + currentKey);
                // Parts 1 and 2 write the first and second slices of lockBytes; any other value
                // writes the third slice.
                if (currentKey == 1) {
                    EventBus.getDefault().post(new StartWriteEvent((byte) 6));
                    BleWriteUtil.getInstance().setLockKey(mac, BleWriteUtil.getInstance().getLockKeyBytes1(lockBytes));
                } else if (currentKey == 2) {
                    EventBus.getDefault().post(new StartWriteEvent((byte) 6));
                    BleWriteUtil.getInstance().setLockKey(mac, BleWriteUtil.getInstance().getLockKeyBytes2(lockBytes));
                } else {
                    EventBus.getDefault().post(new StartWriteEvent((byte) 13));
                    BleWriteUtil.getInstance().setLockKey(mac, BleWriteUtil.getInstance().getLockKeyBytes3(lockBytes));
                }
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
            }

            @Override
            public void onNext(Boolean aBoolean) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(InitLockKeyEvent event) {
        SubscriptionUtil.unsubscribe(writeKeySub);
        if (event.isWriteSuccess()) {
            // The reply is unwrapped and turned into hex, and each part expects its own
            // acknowledgement: 01 after part 1, 02 after part 2, 00 after part 3. Example: 01
            // while currentKey is 1 moves on to part 2; 00 at part 1 fails the run.
            String valueStr = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(event.getValues()));
            if (currentKey == 1 && "01".equals(valueStr)) {
                currentKey = 2;
                writeLockKey();
            } else if (currentKey == 2 && "02".equals(valueStr)) {
                currentKey = 3;
                writeLockKey();
            } else if (currentKey == 3 && "00".equals(valueStr)) {
                initLockCallback();
            } else {
                initLockFail();
            }
        } else {
            initLockFail();
        }
    }

    private void initLockCallback() {
        // lockEntity now holds the device id written to the lock, and the battery comes from the
        // lock info step, whose action cancelInitSmartLock has not yet cleared.
        HttpRequest.initLockCallback(UPLOADLOCK_TAG, 2, SdkConstant.SDK_VERSION, lockEntity.getLockId(), lockEntity.getLockName(), getLockInfoAction.getBattery(), lockEntity.getLockMac(),
                new ResultCallback() {
                    @Override
                    public void onSucceed(Object object) {
                        // Must be set before DelayResultCallback, which snapshots it when
                        // scheduling.
                        initSuccess = true;
                        DelayResultCallback();
                        // Clearing this after scheduling is harmless. sendInitResult, which runs
                        // 2000 ms later, does not read it.
                        errorInfo = null;
                    }

                    @Override
                    public void onFailed(ErrorInfo error) {
                        initSuccess = false;
                        // The server's error is replaced by the SDK's own upload error.
                        setErrorInfo(ErrorInfoConstant.ERROR_INIT_UPLOAD_CODE, ErrorInfoConstant.ERROR_INIT_UPLOAD_MSG);
                        DelayResultCallback();
                    }
                });
    }

    private void initLockFail() {
        // Covers a failed id write, a failed key write and any key reply that does not match the
        // expected acknowledgement.
        setErrorInfo(ErrorInfoConstant.ERROR_INIT_LOCK_CODE, ErrorInfoConstant.ERROR_INIT_LOCK_MSG);
        DelayResultCallback();
    }

    private void DelayResultCallback() {
        // Cancelling first stops the timeout, event delivery and pending steps. The result is sent
        // 2000 ms later with this run's callback, lock and outcome, taken before a new run can start.
        final LockInitCallback cb = callback;
        final LockEntity entity = lockEntity;
        final boolean success = initSuccess;
        cancelInitSmartLock();
        // Runs on the calling thread's Looper; since isInitializing is already false, a new run
        // may start during the wait, and because errorInfo is not captured, that run can replace
        // what getErrorInfo returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendInitResult(cb, entity, success);
            }
        }, 2000);
    }

    private void sendInitResult(LockInitCallback cb, LockEntity entity, boolean success) {
        // Success hands back the entity with its new id; failure passes only the operation code,
        // and details come from getErrorInfo.
        if (success) {
            cb.onSucceed(OperationCode.INIT_LOCK_CODE, entity);
        } else {
            cb.onFailed(OperationCode.INIT_LOCK_CODE);
        }
    }

    private void setErrorInfo(int errorCode, String errorMsg) {
        // A fresh object replaces any earlier error.
        errorInfo = new ErrorInfo();
        errorInfo.setCode(errorCode);
        errorInfo.setMessage(errorMsg);
    }

    protected ErrorInfo getErrorInfo() {
        // Not cleared when a run starts, so it can still describe an earlier run until this one
        // fails or succeeds.
        return errorInfo;
    }

    protected void cancelInitSmartLock() {
        // Works with nothing in progress: each action is stopped and nulled only if present, so
        // the next run creates fresh ones.
        if (bleConnectAction != null) {
            bleConnectAction.cancelBleConnect();
            bleConnectAction = null;
        }
        if (syncTimeAction != null) {
            syncTimeAction.cancelSyncTime();
            syncTimeAction = null;
        }
        if (getLockInfoAction != null) {
            getLockInfoAction.cancelGetLockInfo();
            getLockInfoAction = null;
        }
        if (bleConnectAction != null) {
            bleConnectAction.cancelBleConnect();
            bleConnectAction = null;
        }
        HttpRequest.cancelCall(LOCKDEVICE_TAG);
        HttpRequest.cancelCall(UPLOADLOCK_TAG);
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        // With both write subscriptions released and the instance unregistered, write results
        // arriving after the end are not handled here.
        SubscriptionUtil.unsubscribe(writeIdSub, writeKeySub);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing the flag last reopens initSmartLock; callback, lockEntity and errorInfo are
        // left in place.
        isInitializing = false;
    }
}
