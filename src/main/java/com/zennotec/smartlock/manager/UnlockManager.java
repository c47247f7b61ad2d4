/*
 * Runs one Bluetooth unlock as a chain of asynchronous steps: connect, sync time, read lock info,
 * write the key, upload the outcome, then pull offline unlock records from the lock and upload
 * them. Each step starts the next from its success callback. Writes to the lock run on an RxJava
 * io thread, and replies arrive as EventBus events handled on the main thread while this instance
 * is registered. Every failure, the timeout and the normal end pass through DelayCallback, which
 * tears down with cancelBleUnLock and reports to the caller one second later. Per-run state lives
 * in instance fields, and isUnlocking allows one run per instance at a time.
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
import com.zennotec.smartlock.entity.UnlockRecordEntity;
import com.zennotec.smartlock.event.CheckOfflineDataEvent;
import com.zennotec.smartlock.event.MoreOfflineDataEvent;
import com.zennotec.smartlock.event.StartWriteEvent;
import com.zennotec.smartlock.event.UnlockKeyEvent;
import com.zennotec.smartlock.http.HttpRequest;
import com.zennotec.smartlock.utils.ConvertUtils;
import com.zennotec.smartlock.utils.LogUtil;
import com.zennotec.smartlock.utils.StringUtil;
import com.zennotec.smartlock.utils.SubscriptionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnlockManager {

    /**
     * Listener for the current run; DelayCallback copies it before teardown so the delayed report
     * reaches this run's caller.
     */
    private LockStateCallback callback;
    /**
     * Tags passed with the HTTP requests so cancelBleUnLock can cancel whichever upload is still
     * in flight.
     */
    private static String UPLOAD_BLE_UNLOCK_TAG = "upload_ble_unlock_tag";
    private static String UPLOAD_PANEL_UNLOCK_TAG = "upload_panel_unlock_tag";
    /**
     * 30 × 1000 = 30000 ms, covering the whole run from bleKeyUnlock until cancelBleUnLock removes
     * the timer.
     */
    private static int TIME_OUT = 30 * 1000;
    private LockEntity lockEntity;
    private BleConnectAction bleConnectAction;
    private SyncTimeAction syncTimeAction;
    private GetLockInfoAction getLockInfoAction;
    private Handler timeHandler;

    /**
     * Set true only when the lock answers a key write with "00"; sent to the server as 1 or 0 and
     * decides onSucceed versus onFailed.
     */
    private boolean unlockSuccess;
    /**
     * Which half of the password the pending write carries: 1 for the first eight characters, 2
     * for the rest. Any other value makes onUnlockKeyEvent ignore the reply.
     */
    private int currentKey;
    private String bleKey;
    private String mac;
    /**
     * Last error of the run; getErrorInfo exposes it after onFailed, and sendUnlockResult clears
     * it on success.
     */
    private ErrorInfo errorInfo;
    private boolean checkOffOnlineDataSuccess;

    /**
     * Static, so every instance shares one record list; checkOfflineData replaces it and
     * saveOffLineData appends to it.
     */
    private static List<UnlockRecordEntity> mUnlockRecordList;
    private boolean isUnlocking;

    /**
     * Calls made while a run is in progress, or made without a callback, are dropped. An empty
     * password, a password shorter than 8 characters or a null entity ends the run with a
     * parameter error, still reported through the delayed callback.
     */
    protected void bleKeyUnlock(LockEntity entity, String password, LockStateCallback callBack) {
        if (isUnlocking || callBack == null) return;
        isUnlocking = true;
        callback = callBack;
        lockEntity = entity;
        // Guarded so a null entity reaches the parameter check below instead of throwing here.
        mac = entity != null ? entity.getLockMac() : null;
        bleKey = password;
        unlockSuccess = false;
        // Rejecting passwords shorter than 8 characters keeps the substring(0, 8) in getLockInfo
        // from throwing.
        if (StringUtil.isEmpty(password) || password.length() < 8 || StringUtil.isNullEntity(entity)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
            DelayCallback();
            cancelBleUnLock();
            return;
        }
        // Registration must precede the first write so the @Subscribe handlers receive replies;
        // the check avoids EventBus's error on registering twice.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        // A Handler built without a Looper argument binds to the calling thread, so this method
        // must run on a thread that has a Looper.
        timeHandler = new Handler();
        // On timeout unlockSuccess is still false, so the caller gets onFailed with a timeout
        // error; DelayCallback's teardown also removes this timer.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setErrorInfo(ErrorInfoConstant.ERROR_TIMEOUT_CODE, ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                DelayCallback();
            }
        }, TIME_OUT);
        connectBle();
    }


    /*
    * 连接蓝牙
    * */
    private void connectBle() {
        LogUtil.w("UnlockManager --> 蓝牙连接 ...");
        if (bleConnectAction == null) {
            bleConnectAction = new BleConnectAction();
        }
        // Each step's failure keeps the action's own ErrorInfo and ends the run; success moves on
        // to syncTime.
        bleConnectAction.bleConnect(lockEntity.getLockMac(), new ResultCallback() {
            @Override
            public void onSucceed(Object o) {
                LogUtil.w("UnlockManager --> 连接成功 ...");
                syncTime();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                errorInfo = error;
                DelayCallback();
            }
        });
    }


    /*
    * 同步时间
    * */
    private void syncTime() {
        LogUtil.w("UnlockManager --> 同步时间 ...");
        if (syncTimeAction == null) {
            syncTimeAction = new SyncTimeAction();
        }
        syncTimeAction.syncTimeTime(lockEntity, new ResultCallback() {
            @Override
            public void onSucceed(Object o) {
                LogUtil.w("UnlockManager --> 同步成功 ...");
                getLockInfo();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                errorInfo = error;
                DelayCallback();
            }
        });
    }


    /*
    * 获取锁具信息
    * */
    private void getLockInfo() {
        if (getLockInfoAction == null) {
            getLockInfoAction = new GetLockInfoAction();
        }
        LogUtil.w("UnlockManager --> 获取设备信息 ...");
        getLockInfoAction.getLockInfo(mac, new ResultCallback() {
            @Override
            public void onSucceed(Object o) {
                LogUtil.w("UnlockManager --> 获取设备信息 成功...");
                // Set before the first write so the reply handler knows a second half can still be
                // tried.
                currentKey = 1;
                setBleKeyUnlock(bleKey.substring(0, 8));
            }

            @Override
            public void onFailed(ErrorInfo error) {
                errorInfo = error;
                DelayCallback();
            }
        }, true);
    }

    private Subscription writeKeySub;

    /*
    * 蓝牙开锁
    * */
    private void setBleKeyUnlock(final String bleKey) {
        // Emits true as soon as the key is written; the lock's answer comes separately through
        // onUnlockKeyEvent.
        writeKeySub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.i("write setBleKeyUnlock  ======= currentKey == " + currentKey);
                // The StartWriteEvent is posted before the key itself is written.
                EventBus.getDefault().post(new StartWriteEvent((byte) 10));
                LogUtil.w("UnlockManager --> 蓝牙开锁...");
                BleWriteUtil.getInstance().setBleKeyUnlock(mac, bleKey);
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
                    public void onNext(Boolean s) {
                    }
                });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockKeyEvent(UnlockKeyEvent event) {
        // The reply has arrived, so the write subscription is no longer needed.
        SubscriptionUtil.unsubscribe(writeKeySub);
        if (event.isWriteSuccess()) {
            String value = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(event.getValues()));
            // Example: password "1234567887654321" writes "12345678" first; a "00" answer ends the
            // key loop as a success.
            if ("00".equals(value)) {
                unlockSuccess = true;
                bleKeyUnlockCallback();
            } else {
                // A rejected first half retries with the remainder, "87654321" in the example; an
                // exactly 8-character password sends an empty string here.
                if (currentKey == 1) {
                    setBleKeyUnlock(bleKey.substring(8));
                    currentKey = 2;
                } else if (currentKey == 2) {
                    unlockSuccess = false;
                    setErrorInfo(ErrorInfoConstant.ERROR_BLE_PWD_CODE, ErrorInfoConstant.ERROR_BLE_PWD_MSG);
                    bleKeyUnlockCallback();
                }
            }
        } else {
            // A failed write is treated like a rejected key, so it also falls through to the
            // second half or the error.
            if (currentKey == 1) {
                setBleKeyUnlock(bleKey.substring(8));
                currentKey = 2;
            } else if (currentKey == 2) {
                unlockSuccess = false;
                setErrorInfo(ErrorInfoConstant.ERROR_BLE_PWD_CODE, ErrorInfoConstant.ERROR_BLE_PWD_MSG);
                bleKeyUnlockCallback();
            }
        }
    }

    private void bleKeyUnlockCallback() {
        // getLockInfoAction is non-null here because only cancelBleUnLock clears it and
        // getLockInfo had to succeed first.
        HttpRequest.bleKeyUnlockCallback(UPLOAD_BLE_UNLOCK_TAG, 2, SdkConstant.SDK_VERSION,
                lockEntity.getLockId(), getLockInfoAction.getBattery(), unlockSuccess ? 1 : 0,
                new ResultCallback<Object>() {
                    @Override
                    public void onSucceed(Object o) {
                        checkOfflineData();
                    }

                    @Override
                    public void onFailed(ErrorInfo error) {
                        // Upload failure skips offline records but still reports unlockSuccess, so
                        // an opened lock is reported as success.
                        DelayCallback();
                    }
                });
    }

    /*
    * 检查离线数据
    * */
    private Subscription checkOfflineDataSub;

    private void checkOfflineData() {
        // Timeline: 200 ms pause, query, 1 s wait; if no handler set BLE_IS_REPLY, the record
        // request and the query are sent again, then another 1 s wait. The emitted flag is not
        // used by the subscriber.
        checkOfflineDataSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.d("write checkOfflineData ...");
                // Cleared before the query so a reply from an earlier exchange cannot suppress the
                // resend below.
                SdkConstant.BLE_IS_REPLY = false;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new StartWriteEvent((byte) 18));
                // Created before the query is sent so the reply handlers have a list to add
                // records to.
                mUnlockRecordList = new ArrayList<>();
                BleWriteUtil.getInstance().checkOfflineData(mac);
                //检测是否接收到蓝牙的回复，没有的话再写一次
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!SdkConstant.BLE_IS_REPLY){
                    BleWriteUtil.getInstance().syncUnlockRecords(mac);
                    BleWriteUtil.getInstance().checkOfflineData(mac);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil.d("write checkOfflineData --> isBleReply ==" + SdkConstant.BLE_IS_REPLY);
                subscriber.onNext(SdkConstant.BLE_IS_REPLY);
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
                    public void onNext(Boolean s) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckOfflineDataEvent(CheckOfflineDataEvent event) {
        // Setting the flag tells the still-sleeping check task to skip its resend.
        SubscriptionUtil.unsubscribe(checkOfflineDataSub);
        SdkConstant.BLE_IS_REPLY = true;
        if (event.isWriteSuccess()) {
            byte[] values = event.getValues();
            // Needs at least two bytes. A -128 in the second byte saves the record and asks for
            // the next one; anything else uploads what was collected.
            if (values[1] == -128) { //write success ,return a bluetooth back
                saveOffLineData(event.getValues());
                syncUnlockRecords();

            } else { //write success, 没有离线数据，上传json数据
                syncUnlockRecordHttp();
            }

        } else { //write fail, 没有离线数据，上传json数据
            syncUnlockRecordHttp();
        }
    }


    /*
    * 同步离线数据
    * */
    private Subscription syncUnlockRecordsSub;

    private void syncUnlockRecords() {
        // Asks the lock for its next stored record; each reply lands in onMoreOfflineDataEvent,
        // which loops back here.
        syncUnlockRecordsSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.d("write syncUnlockRecords ...");
                EventBus.getDefault().post(new StartWriteEvent((byte) -128));
                BleWriteUtil.getInstance().syncUnlockRecords(mac);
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
                    public void onNext(Boolean s) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoreOfflineDataEvent(MoreOfflineDataEvent event) {
        SdkConstant.BLE_IS_REPLY = true;
        if (event.isWriteSuccess()) {
            byte[] values = event.getValues();
            // The loop continues while replies carry -128 and stops at the first other reply or
            // failed write.
            if (values[1] == -128) { //write success ,return a bluetooth back
                saveOffLineData(event.getValues());
                syncUnlockRecords();
            } else { //write success, 没有离线数据，上传json数据
                SubscriptionUtil.unsubscribe(syncUnlockRecordsSub);
                syncUnlockRecordHttp();
            }
        } else { //write fail, 没有离线数据，上传json数据
            SubscriptionUtil.unsubscribe(syncUnlockRecordsSub);
            syncUnlockRecordHttp();
        }
    }

    /*
    * 保存离线数据，用于上传
    * */
    private void saveOffLineData(byte[] values) {
        LogUtil.w("save OffLine Data:  --------------------");
        // Hex round trip turns the parsed payload into a byte array whose first byte is the
        // password length.
        String value = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(values));
        byte[] dataPacket = ConvertUtils.hexStringToBytes(value);
        // Layout: one length byte, four time bytes, then length password bytes read as ASCII,
        // hence the length + 5 check.
        int length = dataPacket[0];
        // Example: length 6 needs 11 bytes, a 22-character hex string; characters 2–9 hold the
        // time and 10–21 the password. Packets of any other size are dropped without a record.
        if ((length + 5) == dataPacket.length) {
            String unlockTimeStr = value.substring(2, 10);
            byte[] timeBytesArray = ConvertUtils.hexStringToBytes(unlockTimeStr);
            int unlockTime = ConvertUtils.byteArrayToInt(timeBytesArray);
            String ascii = value.substring(10);
            String unlockPwd = ConvertUtils.AsciiStringToString(ascii);
            // Every saved offline record is marked as result 1.
            int unlock_result = 1;
            LogUtil.w("saveOffLineData: " +
                    "---------------- 保存 离线 数据 " +
                    "------------------" +
                    "\n开锁密码 setLock_password == " + unlockPwd +
                    "\n锁具 ID setLock_device_id == " + lockEntity.getLockId() +
                    "\n开锁时间 setUnlock_time == " + unlockTime +
                    "\n开锁结果 unlock_result == " + unlock_result);
            UnlockRecordEntity entity = new UnlockRecordEntity();
            entity.setLock_password(unlockPwd);
            entity.setLock_device_id(lockEntity.getLockId());
            entity.setUnlock_time(unlockTime);
            entity.setUnlock_result(unlock_result);
            mUnlockRecordList.add(entity);
        }
    }

    private void syncUnlockRecordHttp() {
        if (mUnlockRecordList != null && !mUnlockRecordList.isEmpty()) {
            // The Bluetooth link is closed before the upload; nulling the action makes
            // cancelBleUnLock skip it later.
            if (bleConnectAction != null) {
                bleConnectAction.cancelBleConnect();
                bleConnectAction = null;
            }
            LogUtil.d("request upload_panel_unlock ...");
            HttpRequest.syncUnlockRecord(
                    UPLOAD_PANEL_UNLOCK_TAG, 2,
                    SdkConstant.SDK_VERSION, mUnlockRecordList,
                    new ResultCallback<Object>() {
                        @Override
                        public void onSucceed(Object o) {
                            LogUtil.w("syncUnlockRecordHttp --> upload panel unlock record succeed ~！");
                            // Upload success and failure both report the same result; the record
                            // upload never changes the unlock outcome.
                            DelayCallback();
                        }

                        @Override
                        public void onFailed(ErrorInfo error) {
                            LogUtil.w("syncUnlockRecordHttp --> upload panel unlock record Failed ~！");
                            DelayCallback();
                        }
                    });
        } else {
            // With no records collected the run ends at once.
            DelayCallback();
        }
    }


    private void DelayCallback() {
        LogUtil.w("UnlockManager --> 蓝牙开锁 完成...");
        // Captured before teardown because cancelBleUnLock lets a new run start and overwrite
        // these fields within the one-second delay.
        final LockStateCallback cb = callback;
        final boolean success = unlockSuccess;
        cancelBleUnLock();
        // The report is posted one second after teardown, on the thread that called this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendUnlockResult(cb, success);
            }
        }, 1000);
    }

    private void setErrorInfo(int code, String msg) {
        LogUtil.w("setErrorInfo --> code = " + code + ",msg = " + msg);
        errorInfo = new ErrorInfo();
        errorInfo.setCode(code);
        errorInfo.setMessage(msg);
    }


    /*
    * 返回 results
    * */
    private void sendUnlockResult(LockStateCallback cb, boolean success) {
        // Both outcomes pass 1004 to the callback.
        if (success) {
            cb.onSucceed(1004);
            // errorInfo is cleared only on success, so after onFailed the caller can still read it
            // through getErrorInfo.
            errorInfo = null;
        } else {
            cb.onFailed(1004);
        }
    }


    /**
     * Not captured by DelayCallback, so a run started during the one-second delay can replace it
     * before the caller reads it.
     */
    protected ErrorInfo getErrorInfo() {
        return errorInfo;
    }


    /**
     * Tears down every part of the run. The action and timer steps check for null first, so
     * calling this more than once skips them.
     */
    protected void cancelBleUnLock() {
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
        HttpRequest.cancelCall(UPLOAD_BLE_UNLOCK_TAG);
        HttpRequest.cancelCall(UPLOAD_PANEL_UNLOCK_TAG);
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        // Stops any write or offline-record task still pending on the io thread.
        SubscriptionUtil.unsubscribe(writeKeySub, checkOfflineDataSub, syncUnlockRecordsSub);

        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        // Cleared last, so a new run can start only after the old one is fully torn down.
        isUnlocking = false;
    }
}
