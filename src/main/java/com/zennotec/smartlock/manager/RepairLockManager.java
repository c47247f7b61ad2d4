/*
 * Runs a lock repair as a chain of asynchronous steps: a BLE connect, a BLE request for a repair
 * code, a reply that arrives as a RepairCodeEvent on EventBus, a token fetch when none is cached,
 * a server call with the code and lock id, then a BLE write of the server's current time whose
 * result arrives as a SyncTimeEvent. One 30-second timer, started in repairSmartLock, covers the
 * whole chain. Each failure path calls cancelRepairSmartLock, stores an ErrorInfo and then calls
 * callback.onFailed, so the caller reads the cause through getErrorInfo. The callback, entity, mac
 * and repair code are kept in fields, so a second repairSmartLock call on the same instance
 * overwrites them.
 */
package com.zennotec.smartlock.manager;

import android.os.Handler;

import com.zennotec.smartlock.action.BleConnectAction;
import com.zennotec.smartlock.action.GetLockInfoAction;
import com.zennotec.smartlock.action.SyncTimeAction;
import com.zennotec.smartlock.blewrite.BleDataParser;
import com.zennotec.smartlock.blewrite.BleWriteUtil;
import com.zennotec.smartlock.callback.LockStateCallback;
import com.zennotec.smartlock.callback.ResultCallback;
import com.zennotec.smartlock.constants.ErrorInfoConstant;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.entity.RepairLockEntity;
import com.zennotec.smartlock.event.RepairCodeEvent;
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
 * Repairs a lock: reads its repair code over BLE, sends it to the server
 * and writes the returned time back to the lock.
 */

public class RepairLockManager {

    /**
     * Tags are attached to the HTTP calls so that cancelRepairSmartLock can abort them by tag.
     */
    private static String TOKEN_TAG = "repair_lock_token_tag";
    private static String REPAIR_LOCK_TAG = "repair_lock_tag";
    /**
     * Milliseconds, as passed to Handler.postDelayed.
     */
    private static int TIME_OUT = 30000;

    private LockEntity lockEntity;
    private ErrorInfo errorInfo;
    private Handler timeHandler;
    private LockStateCallback callback;
    private String mac;
    private String repairCode;

    private BleConnectAction bleConnectAction;
    private SyncTimeAction syncTimeAction;
    private GetLockInfoAction getLockInfoAction;

    private Subscription getRepairCodeSub;
    private Subscription setSyncTimeSub;

    /**
     * A null callback makes this do nothing at all, because there would be nowhere to report a
     * result.
     */
    protected void repairSmartLock(LockEntity lockE, LockStateCallback callBack) {
        if (callBack != null) {
            callback = callBack;
            lockEntity = lockE;
            // The mac is read with a null guard because lockEntity is only validated on the next
            // line.
            mac = lockEntity != null ? lockEntity.getLockMac() : null;
            if (StringUtil.isNullEntity(lockEntity)) {
                errorInfo = new ErrorInfo();
                errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
                errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
                callback.onFailed(1015);
                // Even an immediate failure runs the full teardown, which also ends any timer or
                // EventBus registration left from an earlier run.
                cancelRepairSmartLock();
            } else {
                // Clears the previous run's timeout so that an old timer cannot fail this new
                // attempt.
                if (timeHandler != null) {
                    timeHandler.removeCallbacksAndMessages(null);
                }
                // The no-argument Handler binds to the calling thread's Looper, so this method
                // must be called on a thread that has one.
                timeHandler = new Handler();
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Teardown comes before the report, so BLE, HTTP and EventBus results that
                        // arrive late are dropped.
                        cancelRepairSmartLock();
                        setErrorInfo(ErrorInfoConstant.ERROR_TIMEOUT_CODE,
                                ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                        callback.onFailed(1015);
                    }
                }, TIME_OUT);
                // EventBus throws if an already registered subscriber registers again, hence the
                // check.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                connectBle();
            }
        }
    }

    private void connectBle() {
        if (bleConnectAction == null) {
            bleConnectAction = new BleConnectAction();
        }
        // The repair code is requested only after the connection succeeds.
        bleConnectAction.bleConnect(lockEntity.getLockMac(), new ResultCallback() {
            @Override
            public void onSucceed(Object result) {
                getRepairCode();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                cancelRepairSmartLock();
                errorInfo = error;
                callback.onFailed(1015);
            }
        });
    }

    /**
     * The Observable only issues the write on an io thread, and its emitted value is ignored. The
     * repair code itself comes back later through onRepairCodeEvent.
     */
    private void getRepairCode() {
        getRepairCodeSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.d("write get_repair_code...");
                // The StartWriteEvent is posted before the write itself is issued.
                EventBus.getDefault().post(new StartWriteEvent((byte) 21));
                BleWriteUtil.getInstance().getRepairCode(mac);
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
                    }

                    @Override
                    public void onNext(Boolean setSyncTimeSucceed) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepairCodeEvent(RepairCodeEvent event) {
        SubscriptionUtil.unsubscribe(getRepairCodeSub);
        if (event.isWriteSuccess()) {
            // The parsed packet payload goes through a hex string and then an ASCII conversion,
            // and the result is kept in repairCode for repairLock.
            repairCode = ConvertUtils.AsciiStringToString(ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(event.getValues())));
            loadToken();
        } else {
            cancelRepairSmartLock();
            setErrorInfo(ErrorInfoConstant.ERROR_GET_REPAIR_CODE_CODE,
                    ErrorInfoConstant.ERROR_GET_REPAIR_CODE_MSG);
            callback.onFailed(1015);
        }
    }


    private void loadToken() {
        LogUtil.d("load token....");
        // A token is fetched only while SdkConstant.TOKEN is empty. Otherwise the server call goes
        // out at once.
        if (StringUtil.isEmpty(SdkConstant.TOKEN)) {
            HttpRequest.getToken(TOKEN_TAG, new ResultCallback() {
                @Override
                public void onSucceed(Object result) {
                    // The result object is not used here, and success simply continues the chain.
                    repairLock();
                }

                @Override
                public void onFailed(ErrorInfo error) {
                    cancelRepairSmartLock();
                    errorInfo = error;
                    callback.onFailed(1015);
                }
            });
        } else {
            repairLock();
        }
    }

    private void repairLock() {
        // The request carries the repair code from the lock and the entity's lock id, and the
        // response supplies the time written back in setSyncTime.
        HttpRequest.repairLock(REPAIR_LOCK_TAG, 2, SdkConstant.SDK_VERSION, repairCode, lockEntity.getLockId(), new ResultCallback<RepairLockEntity>() {
            @Override
            public void onSucceed(RepairLockEntity repairLockEntity) {
                setSyncTime(repairLockEntity);
            }

            @Override
            public void onFailed(ErrorInfo error) {
                cancelRepairSmartLock();
                errorInfo = error;
                callback.onFailed(1015);
            }
        });
    }

    private void setSyncTime(final RepairLockEntity repairLockEntity) {
        getRepairCodeSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.d("write synctime");
                EventBus.getDefault().post(new StartWriteEvent((byte) 2));
                // The time sent is the current_time from the server response. Completion is
                // reported through onSyncTimeEvent, not through this Observable.
                BleWriteUtil.getInstance().setSyncTime(mac, repairLockEntity.getCurrent_time());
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
                    }

                    @Override
                    public void onNext(Boolean setSyncTimeSucceed) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncTimeEvent(SyncTimeEvent event) {
        SubscriptionUtil.unsubscribe(setSyncTimeSub);
        // Teardown runs before either outcome is reported, which stops the timeout and
        // unregisters, so a finished repair cannot also time out.
        cancelRepairSmartLock();
        if (event.isWriteSuccess()) {
            // Cleared so that getErrorInfo returns null after a success.
            errorInfo = null;
            callback.onSucceed(1015);
        } else {
            setErrorInfo(ErrorInfoConstant.ERROR_SYNC_TIME_CODE,
                    ErrorInfoConstant.ERROR_SYNC_TIME_MSG);
            callback.onFailed(1015);
        }
    }

    private void setErrorInfo(int code, String msg) {
        // A new object is built each time, so an ErrorInfo already handed out is never changed.
        errorInfo = new ErrorInfo();
        errorInfo.setCode(code);
        errorInfo.setMessage(msg);
    }

    /**
     * Returns the last stored error. It is null before any failure and after a success.
     */
    protected ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * Can be called at any point, including repeatedly. Each action and the timer are null-checked
     * and then set to null, and a later connectBle creates a fresh BleConnectAction.
     */
    public void cancelRepairSmartLock() {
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
        HttpRequest.cancelCall(TOKEN_TAG);
        HttpRequest.cancelCall(REPAIR_LOCK_TAG);
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        SubscriptionUtil.unsubscribe(getRepairCodeSub, setSyncTimeSub);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
