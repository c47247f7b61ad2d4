/*
 * Runs three password operations on a lock over Bluetooth: deleting a dial password, changing it,
 * and changing its end time. Each protected entry method validates its input, registers on
 * EventBus, arms a timeout, and calls connectBle, which leads to syncTime, which writes the first
 * packet of the chosen sequence. The lock's replies arrive as EventBus events on the main thread,
 * and their handlers advance a per-operation step counter, write the next packet, or finish. A
 * finished attempt is uploaded through HttpRequest, and the upload's reply calls sendResult, which
 * reports to the LockStateCallback and then calls cancelPasswordOperation. All of this shares one
 * set of fields, so only one operation is tracked at a time.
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
import com.zennotec.smartlock.constants.OperationCode;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.event.DeletePwdEvent;
import com.zennotec.smartlock.event.ModifyPwdEndTimeEvent;
import com.zennotec.smartlock.event.ModifyPwdEvent;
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

/**
 * Every entry call overwrites the shared fields, so starting a new operation before the previous
 * one reports takes over its entity, passwords, callback and timer.
 */
public class PasswordManager {

    /**
     * These values are sent to the server as the record type in uploadDialPwdRecord: 1 for an
     * end-time change, 2 for a password change, 3 for a delete.
     */
    private static final int TYPE_MODIFY_TIME = 1;
    private static final int TYPE_MODIFY_PWD = 2;
    private static final int TYPE_DEL_PWD = 3;
    /**
     * Tags for cancelling in-flight uploads. uploadDialPwdRecord tags every request with
     * DEL_PWD_UPLOAD_TAG, and cancelPasswordOperation cancels all three tags.
     */
    private static String DEL_PWD_UPLOAD_TAG = "del_pwd_upload_tag";
    private static String MODIFY_PWD_UPLOAD_TAG = "Modify_pwd_upload_tag";
    private static String MODIFY_PWD_TIME_UPLOAD_TAG = "Modify_pwd_time_upload_tag";
    /**
     * Milliseconds, so 30 seconds. The whole connect, sync, write and upload chain must finish
     * within this time, or the timeout runnable reports whatever isSuccess holds.
     */
    private static int TIME_OUT = 30000;

    /**
     * DELETE_NONE is the idle value set by cancelPasswordOperation. The other three values select
     * the packet sequence in syncTime and the callback code in sendResult and resultCode.
     */
    public enum OperationType {
        DELETE_NONE,
        DELETE_PWD,
        MODIFY_PWD,
        MODIFY_TIME
    }

    /**
     * Holds the single timeout runnable. Each start creates it anew with the no-argument
     * constructor, which binds it to the calling thread's looper, so the entry methods must run on
     * a looper thread.
     */
    private Handler timeHandler;
    private OperationType operationType;
    /**
     * The outcome that sendResult reports. It becomes true only when a code packet is answered
     * with "00", so a timeout before that reports failure.
     */
    private boolean isSuccess;
    private GetLockInfoAction getLockInfoAction;
    private SyncTimeAction syncTimeAction;
    private BleConnectAction bleConnectAction;
    /**
     * The reason for the last failure, read through getErrorInfo. Callbacks receive only the
     * operation code, so this field is the only carrier of the detail; sendResult sets it to null
     * on success.
     */
    private ErrorInfo errorInfo;
    private LockStateCallback callback;
    private LockEntity lockEntity;
    /**
     * Copied from the entity so the io-thread writes address the same lock that connectBle
     * connected to.
     */
    private String mac;
    private String newPwd;
    private String oldPwd;
    /**
     * Split in two for the code packet: characters 0–7 for the first attempt and the rest for the
     * retry. It must therefore be at least 8 characters long, or substring throws.
     */
    private String serviceCode;
    /**
     * Step counters, one per sequence. syncTime sets the active one to 1, and the event handlers
     * read and advance it. cancelPasswordOperation does not reset them.
     */
    private int deletePwd;
    private int modifyPwd;
    private int modifyPwdEndTime;
    /**
     * The absolute time given by the caller. Each end-time packet recomputes its offset from the
     * base instead of storing it.
     */
    private int endTimeSecond;

    /**
     * Subscriptions for the io-thread write of the current packet. They are unsubscribed on early
     * failure and in cancelPasswordOperation.
     */
    private Subscription deletePwdSub;
    private Subscription modifyPwdSub;
    private Subscription modifyPwdEndTimeSub;

    /**
     * Starts the delete sequence after validating the arguments. The result reaches callBack later
     * with code 1013: directly on an early failure, otherwise through sendResult.
     */
    protected void deleteDialPwd(LockEntity entity, String oldPwd, String serviceCode, LockStateCallback callBack) {
        // Without a callback there is nowhere to report, so nothing is stored and nothing starts.
        if (null == callBack) {
            return;
        }
        // The fields are assigned before validation, so even rejected input replaces the previous
        // operation's entity, passwords and callback.
        this.lockEntity = entity;
        this.mac = entity != null ? entity.getLockMac() : null;
        this.oldPwd = oldPwd;
        this.serviceCode = serviceCode;
        this.callback = callBack;
        // An empty password or service code, or a null entity, fails synchronously. errorInfo gets
        // the specific reason while the callback receives only 1013, and no connection or timer is
        // started.
        if (StringUtil.isEmpty(oldPwd) || StringUtil.isEmpty(serviceCode) || StringUtil.isNullEntity(entity)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
            callback.onFailed(1013);
            return;
        }
        if (!StringUtil.isValidPwd(oldPwd)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PWD_FORMAT_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PWD_FORMAT_MSG);
            callback.onFailed(1013);
            return;
        }
        // Registration must come before any write, or the DeletePwdEvent replies never reach
        // onDeletePwdEvent. The check avoids a second register call, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Removes any earlier timeout, so a runnable left pending by a previous operation cannot
        // report into this one.
        if (null != timeHandler) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        timeHandler = new Handler();
        // If no final result arrives in time, the current isSuccess is reported, and sendResult
        // then tears everything down.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setErrorInfo(ErrorInfoConstant.ERROR_TIMEOUT_CODE, ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                sendResult();
            }
        }, TIME_OUT);
        // This must be set before connectBle, because syncTime, resultCode and sendResult all
        // switch on it.
        operationType = OperationType.DELETE_PWD;
        isSuccess = false;
        connectBle();
    }

    /**
     * Same flow as the delete entry, but both the old and the new password must be non-empty and
     * valid, and results use code 1011.
     */
    protected void modifyDialPwd(LockEntity entity, String oldPwd, String newPwd, String serviceCode, LockStateCallback callBack) {
        if (null == callBack) {
            return;
        }
        this.lockEntity = entity;
        this.mac = entity != null ? entity.getLockMac() : null;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        this.serviceCode = serviceCode;
        this.callback = callBack;
        // An empty or invalid input fails at once with 1011; errorInfo tells which check failed.
        if (StringUtil.isEmpty(oldPwd) || StringUtil.isEmpty(newPwd) || StringUtil.isEmpty(serviceCode) || StringUtil.isNullEntity(entity)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
            callback.onFailed(1011);
            return;
        }
        if (!StringUtil.isValidPwd(oldPwd) || !StringUtil.isValidPwd(newPwd)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PWD_FORMAT_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PWD_FORMAT_MSG);
            callback.onFailed(1011);
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (null != timeHandler) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        timeHandler = new Handler();
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setErrorInfo(ErrorInfoConstant.ERROR_TIMEOUT_CODE, ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                sendResult();
            }
        }, TIME_OUT);
        operationType = OperationType.MODIFY_PWD;
        isSuccess = false;
        connectBle();
    }

    /**
     * Same flow again for changing the end time of oldPwd, with code 1012 and an extra lower bound
     * on endTimeSecond.
     */
    protected void modifyDialPwdEndTime(LockEntity entity, String oldPwd, int endTimeSecond, String serviceCode, LockStateCallback callBack) {
        if (null == callBack) {
            return;
        }
        this.lockEntity = entity;
        this.mac = entity != null ? entity.getLockMac() : null;
        this.oldPwd = oldPwd;
        this.endTimeSecond = endTimeSecond;
        this.serviceCode = serviceCode;
        this.callback = callBack;
        if (StringUtil.isNullEntity(entity) || StringUtil.isEmpty(oldPwd) || StringUtil.isEmpty(serviceCode)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
            callback.onFailed(1012);
            return;
        }
        if (!StringUtil.isValidPwd(oldPwd)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PWD_FORMAT_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PWD_FORMAT_MSG);
            callback.onFailed(1012);
            return;
        }
        // A time is accepted if it is not below the base 1483200000. The lock is sent the offset
        // from that base, e.g. 1483203600 is sent as 3600.
        if (endTimeSecond >= 1483200000) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            if (null != timeHandler) {
                timeHandler.removeCallbacksAndMessages(null);
            }
            timeHandler = new Handler();
            timeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setErrorInfo(ErrorInfoConstant.ERROR_TIMEOUT_CODE, ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                    sendResult();
                }
            }, TIME_OUT);
            operationType = OperationType.MODIFY_TIME;
            isSuccess = false;
            connectBle();
        } else {
            setErrorInfo(ErrorInfoConstant.ERROR_TIME_FORMAT_CODE, ErrorInfoConstant.ERROR_TIME_FORMAT_MSG);
            callback.onFailed(1012);
        }
    }

    /**
     * First asynchronous step. It reuses the existing connect action if there is one, and success
     * moves on to syncTime.
     */
    private void connectBle() {
        if (bleConnectAction == null) {
            bleConnectAction = new BleConnectAction();
        }
        bleConnectAction.bleConnect(lockEntity.getLockMac(), new ResultCallback() {
            @Override
            public void onSucceed(Object mac) {
                syncTime();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                // resultCode must be read before cancelPasswordOperation resets operationType to
                // DELETE_NONE; read afterwards, every connection failure would report the delete
                // code.
                int code = resultCode();
                cancelPasswordOperation();
                errorInfo = error;
                callback.onFailed(code);
            }
        });
    }

    /**
     * Second step. It syncs the lock's time, then sends packet 1 of the sequence that
     * operationType selects and sets that sequence's step counter to 1, so the event handler knows
     * which reply it is reading.
     */
    private void syncTime() {
        if (syncTimeAction == null) {
            syncTimeAction = new SyncTimeAction();
        }
        syncTimeAction.syncTimeTime(lockEntity, new ResultCallback() {
            @Override
            public void onSucceed(Object o) {
                // If the operation was cancelled in the meantime, operationType is DELETE_NONE and
                // the default branch sends nothing.
                switch (operationType) {
                    case DELETE_PWD:
                        isSuccess = false;
                        deletePwd = 1;
                        deleteDialPwd(BleWriteUtil.getInstance().getDelPwdBytes(oldPwd));
                        break;
                    case MODIFY_PWD:
                        isSuccess = false;
                        modifyPwd = 1;
                        modifyDialPwd(BleWriteUtil.getInstance().getOldPwdBytes(PasswordManager.this.oldPwd));
                        break;
                    case MODIFY_TIME:
                        isSuccess = false;
                        modifyPwdEndTime = 1;
                        // The offset from the base goes into the packet, e.g. 1483203600 becomes
                        // 3600, converted by intToByteArray.
                        modifyDialPwdEndTime(BleWriteUtil.getInstance().getPwdEndTimeBytes(oldPwd, ConvertUtils.intToByteArray(endTimeSecond - 1483200000)));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                // As in connectBle, the code is captured before cancelling resets operationType.
                int code = resultCode();
                cancelPasswordOperation();
                errorInfo = error;
                callback.onFailed(code);
            }
        });
    }

    /**
     * Writes one delete packet on an io thread. The Observable's own emission is ignored; the
     * lock's answer arrives separately as a DeletePwdEvent, so onDeletePwdEvent alone drives the
     * next step.
     */
    private void deleteDialPwd(final byte[] code) {
        deletePwdSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.i("write deleteDialPwd ======== " + deletePwd);
                // Posted before the write, tagging the write that follows with this sequence's
                // value.
                EventBus.getDefault().post(new StartWriteEvent((byte) 16));
                BleWriteUtil.getInstance().deleteDialPwd(mac, code);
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
            public void onNext(Boolean result) {
            }
        });
    }

    /**
     * Step 1 expects "01" for the password packet. Step 2 sends the code packet with the first
     * half of serviceCode and, unless the reply is "00", retries with the second half as step 3,
     * whose reply is final. Only code-packet outcomes are uploaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletePwdEvent(DeletePwdEvent event) {
        if (event.isWriteSuccess()) {
            // The parsed payload is turned into a hex string and compared as text against the
            // expected reply.
            String valueStr = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(event.getValues()));
            if (deletePwd == 1) {
                // 第 1 包结果
                if ("01".equals(valueStr)) {
                    LogUtil.d("0x10 --- 删除密码 --- 第 1 包 --- 成功~！");
                    deletePwd = 2;
                    deleteDialPwd(BleWriteUtil.getInstance().getDelCodeBytes(oldPwd, serviceCode.substring(0, 8)));
                } else {
                    // A rejected first packet ends the operation without an upload. The second
                    // setErrorInfo replaces the first, so errorInfo holds the invalid-password
                    // detail.
                    SubscriptionUtil.unsubscribe(deletePwdSub);
                    cancelPasswordOperation();
                    setErrorInfo(ErrorInfoConstant.ERROR_DEL_PWD_CODE, ErrorInfoConstant.ERROR_DEL_PWD_MSG);
                    setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                    callback.onFailed(1013);
                }
            } else if (deletePwd == 2) {
                // 第 2 包 第 1 次结果
                if ("00".equals(valueStr)) {
                    LogUtil.d("0x10 --- 删除密码 --- 第 2 包 第 1 次 --- 成功~！");
                    isSuccess = true;
                    // On a success the record is uploaded first. sendResult is reached only from
                    // the upload's callback or from the timeout.
                    uploadDialPwdRecord(TYPE_DEL_PWD);
                } else {
                    LogUtil.d("0x10 --- 删除密码 --- 第 2 包 第 1 次 --- 失败~！");
                    deletePwd = 3;
                    // The retry uses serviceCode.substring(8); with a 16-character code it sends
                    // characters 8–15.
                    deleteDialPwd(BleWriteUtil.getInstance().getDelCodeBytes(oldPwd, serviceCode.substring(8)));
                }
            } else {
                // 第 2 包 第 2 次结果
                isSuccess = "00".equals(valueStr);
                if (isSuccess) LogUtil.d("0x10 --- 删除密码 --- 第 2 包 第 2 次--- 成功~！");
                uploadDialPwdRecord(TYPE_DEL_PWD);
            }
        } else {
            // A failed write at the code step is handled like a wrong answer and moves on to the
            // retry.
            if (deletePwd == 2) {
                // 第 2 包 第 1 次失败, 立即发送第 2 次指令
                LogUtil.d("0x10 --- 删除密码 --- 第 2 包 第 1 次 --- 失败~！");
                deletePwd = 3;
                deleteDialPwd(BleWriteUtil.getInstance().getDelCodeBytes(oldPwd, serviceCode.substring(8)));
            } else if (deletePwd == 3) {
                isSuccess = false;
                uploadDialPwdRecord(TYPE_DEL_PWD);
            } else {
                SubscriptionUtil.unsubscribe(deletePwdSub);
                cancelPasswordOperation();
                setErrorInfo(ErrorInfoConstant.ERROR_DEL_PWD_CODE, ErrorInfoConstant.ERROR_DEL_PWD_MSG);
                setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                callback.onFailed(1013);
            }
        }
    }

    /**
     * Writer for the modify sequence; like the delete writer, its reply arrives only as a
     * ModifyPwdEvent.
     */
    private void modifyDialPwd(final byte[] code) {
        modifyPwdSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.i("write getOldPwdBytes  ========== " + modifyPwd);
                EventBus.getDefault().post(new StartWriteEvent((byte) 14));
                BleWriteUtil.getInstance().modifyDialPwd(mac, code);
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
            public void onNext(Boolean result) {
            }
        });
    }

    /**
     * Step 1 sends the old password and expects "01", and step 2 sends the new password and
     * expects "02". Step 3 sends the code packet with the first half of serviceCode, and step 4
     * retries with the second half. A failure at step 1 or 2 ends without an upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyPwdEvent(ModifyPwdEvent event) {
        if (event.isWriteSuccess()) {
            String valueStr = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(event.getValues()));
            if (modifyPwd == 1) {
                // 第 1 包结果
                if ("01".equals(valueStr)) {
                    LogUtil.d("0x10 --- 修改密码 --- 第 1 包 --- 成功~！");
                    modifyPwd = 2;
                    // This packet carries only newPwd; the old password went in the first packet.
                    modifyDialPwd(BleWriteUtil.getInstance().getNewPwdBytes(newPwd));
                } else {
                    SubscriptionUtil.unsubscribe(modifyPwdSub);
                    cancelPasswordOperation();
                    setErrorInfo(ErrorInfoConstant.ERROR_MODIFY_PWD_CODE, ErrorInfoConstant.ERROR_MODIFY_PWD_MSG);
                    setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                    callback.onFailed(1011);
                }
            } else if (modifyPwd == 2) {
                // 第 2 包结果
                if ("02".equals(valueStr)) {
                    LogUtil.d("0x10 --- 修改密码 --- 第 2 包 --- 成功~！");
                    modifyPwd = 3;
                    // 第 3 包 第 1 次
                    modifyDialPwd(BleWriteUtil.getInstance().getModifyCodeBytes(oldPwd, newPwd, serviceCode.substring(0, 8)));
                } else {
                    SubscriptionUtil.unsubscribe(modifyPwdSub);
                    cancelPasswordOperation();
                    setErrorInfo(ErrorInfoConstant.ERROR_MODIFY_PWD_CODE, ErrorInfoConstant.ERROR_MODIFY_PWD_MSG);
                    setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                    callback.onFailed(1011);
                }
            } else if (modifyPwd == 3) {
                // 第 3 包 第 1 次结果
                if ("00".equals(valueStr)) {
                    LogUtil.d("0x10 --- 修改密码 --- 第 3 包 第1次 --- 成功~！");
                    isSuccess = true;
                    uploadDialPwdRecord(TYPE_MODIFY_PWD);
                } else {
                    LogUtil.d("0x10 --- 修改密码 --- 第 3 包 第1次 --- 失败~！");
                    modifyPwd = 4;
                    // 第 3 包 第 2 次
                    modifyDialPwd(BleWriteUtil.getInstance().getModifyCodeBytes(oldPwd, newPwd, serviceCode.substring(8)));
                }
            } else {
                // 第 3 包 第 2 次结果
                isSuccess = "00".equals(valueStr);
                if (isSuccess) LogUtil.d("0x10 --- 修改密码 --- 第 3 包 第2次 --- 成功~！");
                uploadDialPwdRecord(TYPE_MODIFY_PWD);
            }
        } else {
            // As in the delete handler, a failed write on the first code attempt goes straight to
            // the retry.
            if (modifyPwd == 3) {
                // 第 3 包 第 1 次失败, 立即发送第 2 次指令
                LogUtil.d("0x10 --- 修改密码 --- 第 3 包 第1次 --- 失败~！");
                modifyPwd = 4;
                modifyDialPwd(BleWriteUtil.getInstance().getModifyCodeBytes(oldPwd, newPwd, serviceCode.substring(8)));
            } else if (modifyPwd == 4) {
                isSuccess = false;
                uploadDialPwdRecord(TYPE_MODIFY_PWD);
            } else {// 第 1/2 包 第 1 次就失败
                SubscriptionUtil.unsubscribe(modifyPwdSub);
                cancelPasswordOperation();
                setErrorInfo(ErrorInfoConstant.ERROR_MODIFY_PWD_CODE, ErrorInfoConstant.ERROR_MODIFY_PWD_MSG);
                setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                callback.onFailed(1011);
            }
        }
    }

    /**
     * Writer for the end-time sequence; its replies arrive as ModifyPwdEndTimeEvent.
     */
    private void modifyDialPwdEndTime(final byte[] code) {
        modifyPwdEndTimeSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.i("write getPwdEndTimeBytes  ========= " + modifyPwdEndTime);
                EventBus.getDefault().post(new StartWriteEvent((byte) 17));
                BleWriteUtil.getInstance().modifyPwdEndTime(mac, code);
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
            public void onNext(Boolean result) {
            }
        });
    }

    /**
     * Step 1 expects "01" for the packet carrying the password and the offset. Step 2 sends the
     * code packet with the same offset and the first half of serviceCode, and step 3 retries with
     * the second half and is final.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyPwdEndTimeEvent(ModifyPwdEndTimeEvent event) {
        if (event.isWriteSuccess()) {
            String valueStr = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(event.getValues()));
            if (modifyPwdEndTime == 1) {
                // 第 1 包结果
                if ("01".equals(valueStr)) {
                    LogUtil.d(" --- 修改密码时效 --- 第 1 包 --- 成功~！");
                    modifyPwdEndTime = 2;
                    // 第 2 包 第 1 次
                    modifyDialPwdEndTime(BleWriteUtil.getInstance().getPwdTimeCodeBytes(oldPwd, ConvertUtils.intToByteArray(endTimeSecond - 1483200000), serviceCode.substring(0, 8)));
                } else {
                    // Here the callback runs before cancelPasswordOperation, so code inside the
                    // callback still sees the EventBus registration and the timer, which are
                    // removed right after.
                    setErrorInfo(ErrorInfoConstant.ERROR_MODIFY_TIME_CODE, ErrorInfoConstant.ERROR_MODIFY_TIME_MSG);
                    setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                    callback.onFailed(1012);
                    cancelPasswordOperation();
                    SubscriptionUtil.unsubscribe(modifyPwdEndTimeSub);
                }
            } else if (modifyPwdEndTime == 2) {
                // 第 2 包 第 1 次结果
                if ("00".equals(valueStr)) {
                    LogUtil.d(" --- 修改密码时效 --- 第 2 包 第 1 次 --- 成功~！");
                    isSuccess = true;
                    uploadDialPwdRecord(TYPE_MODIFY_TIME);
                } else {
                    LogUtil.d(" --- 修改密码时效 --- 第 2 包 第 1 次 --- 失败~！");
                    modifyPwdEndTime = 3;
                    // 第 2 包 第 2 次
                    modifyDialPwdEndTime(BleWriteUtil.getInstance().getPwdTimeCodeBytes(oldPwd, ConvertUtils.intToByteArray(endTimeSecond - 1483200000), serviceCode.substring(8)));
                }
            } else {
                // 第 2 包 第 2 次结果
                isSuccess = "00".equals(valueStr);
                if (isSuccess) LogUtil.d(" --- 修改密码时效 --- 第 2 包 第 2 次 --- 成功~！");
                uploadDialPwdRecord(TYPE_MODIFY_TIME);
            }
        } else {
            // A failed write on the first code attempt moves to the retry, as in the other
            // handlers.
            if (modifyPwdEndTime == 2) {
                // 第 2 包 第 1 次失败, 立即发送第 2 次指令
                LogUtil.d(" --- 修改密码时效 --- 第 2 包 第 1 次 --- 失败~！");
                modifyPwdEndTime = 3;
                modifyDialPwdEndTime(BleWriteUtil.getInstance().getPwdTimeCodeBytes(oldPwd, ConvertUtils.intToByteArray(endTimeSecond - 1483200000), serviceCode.substring(8)));
            } else if (modifyPwdEndTime == 3) {
                isSuccess = false;
                uploadDialPwdRecord(TYPE_MODIFY_TIME);
            } else {
                setErrorInfo(ErrorInfoConstant.ERROR_MODIFY_TIME_CODE, ErrorInfoConstant.ERROR_MODIFY_TIME_MSG);
                setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                callback.onFailed(1012);
                cancelPasswordOperation();
                SubscriptionUtil.unsubscribe(modifyPwdEndTimeSub);
            }
        }
    }

    /**
     * Replaces errorInfo with a new object, so of two calls in a row only the second survives.
     */
    private void setErrorInfo(int code, String msg) {
        errorInfo = new ErrorInfo();
        errorInfo.setCode(code);
        errorInfo.setMessage(msg);
    }

    /**
     * Final report: it maps operationType to 1013, 1011 or 1012 and calls onSucceed or onFailed,
     * then cleans up. With DELETE_NONE, i.e. already cancelled, neither callback fires.
     */
    private void sendResult() {
        if (isSuccess) {
            // A success clears the failure detail, so getErrorInfo returns null afterwards.
            errorInfo = null;
            switch (operationType) {
                case DELETE_PWD:
                    callback.onSucceed(1013);
                    break;
                case MODIFY_PWD:
                    callback.onSucceed(1011);
                    break;
                case MODIFY_TIME:
                    callback.onSucceed(1012);
                    break;
                default:
                    break;
            }
        } else {
            switch (operationType) {
                case DELETE_PWD:
                    callback.onFailed(1013);
                    break;
                case MODIFY_PWD:
                    callback.onFailed(1011);
                    break;
                case MODIFY_TIME:
                    callback.onFailed(1012);
                    break;
                default:
                    break;
            }
        }
        // Cleanup runs after the switch, because it resets the operationType the switch just used.
        cancelPasswordOperation();
    }

    /**
     * Sends the server the record type, oldPwd and 1 or 0 for isSuccess. The HTTP reply, not the
     * lock's reply, triggers sendResult, so the callback waits on this request or on the timeout.
     */
    private void uploadDialPwdRecord(int type) {
        HttpRequest.uploadDialPwdRecord(DEL_PWD_UPLOAD_TAG, 2, SdkConstant.SDK_VERSION,
                lockEntity.getLockId(), type, oldPwd, "0",
                isSuccess ? 1 : 0, new ResultCallback<Object>() {
                    @Override
                    public void onSucceed(Object o) {
                        LogUtil.w("uploadDialPwdRecord --> upload DialPwd Record Succeed ~!");
                        switch (operationType) {
                            case DELETE_PWD:
                                setErrorInfo(ErrorInfoConstant.ERROR_DEL_PWD_CODE, ErrorInfoConstant.ERROR_DEL_PWD_MSG);
                                break;
                            case MODIFY_PWD:
                                setErrorInfo(ErrorInfoConstant.ERROR_MODIFY_PWD_CODE, ErrorInfoConstant.ERROR_MODIFY_PWD_MSG);
                                break;
                            case MODIFY_TIME:
                                setErrorInfo(ErrorInfoConstant.ERROR_MODIFY_TIME_CODE, ErrorInfoConstant.ERROR_MODIFY_TIME_MSG);
                                break;
                            default:
                                break;
                        }
                        // This overwrites the detail set just above. It remains only if isSuccess
                        // is false, because sendResult sets errorInfo to null on success.
                        setErrorInfo(ErrorInfoConstant.ERROR_PWD_INVALID_CODE, ErrorInfoConstant.ERROR_PWD_INVALID_MSG);
                        sendResult();
                    }

                    @Override
                    public void onFailed(ErrorInfo error) {
                        LogUtil.w("uploadDialPwdRecord --> upload DialPwd Record Failed ~!");
                        // An upload error replaces the detail, but sendResult still reports by
                        // isSuccess: a lock success with a failed upload still calls onSucceed and
                        // then clears errorInfo.
                        errorInfo = error;
                        sendResult();
                    }
                });
    }

    /**
     * Meaningful after onFailed; it is null after a successful sendResult.
     */
    protected ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * Code used for connect and time-sync failures. DELETE_PWD and DELETE_NONE both fall to the
     * default, the delete code.
     */
    private int resultCode() {
        switch (operationType) {
            case MODIFY_PWD:
                return OperationCode.MODIFY_DIAL_PWD_CODE;
            case MODIFY_TIME:
                return OperationCode.MODIFY_DIAL_PWD_TIME_CODE;
            default:
                return OperationCode.DEL_DIAL_PWD_CODE;
        }
    }

    // 取消连接、请求和订阅, 重置所有标志
    protected void cancelPasswordOperation() {
        // Each action is cancelled and then set to null, so a repeated call skips it; a new
        // operation creates fresh actions.
        if (null != bleConnectAction) {
            bleConnectAction.cancelBleConnect();
            bleConnectAction = null;
        }
        if (null != syncTimeAction) {
            syncTimeAction.cancelSyncTime();
            syncTimeAction = null;
        }
        if (null != getLockInfoAction) {
            getLockInfoAction.cancelGetLockInfo();
            getLockInfoAction = null;
        }
        // All three tags are cancelled, which covers the single tag the uploads actually use.
        HttpRequest.cancelCall(DEL_PWD_UPLOAD_TAG);
        HttpRequest.cancelCall(MODIFY_PWD_TIME_UPLOAD_TAG);
        HttpRequest.cancelCall(MODIFY_PWD_UPLOAD_TAG);
        // Unregistering stops late replies from the lock reaching the handlers once the operation
        // is over.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removing the timeout here keeps it from firing sendResult a second time after a normal
        // finish.
        if (null != timeHandler) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        // Returns to idle, so a late syncTime success or sendResult finds DELETE_NONE and does
        // nothing.
        operationType = OperationType.DELETE_NONE;
        SubscriptionUtil.unsubscribe(deletePwdSub, modifyPwdSub, modifyPwdEndTimeSub);
    }
}
