/*
 * Runs three smart-lock firmware tasks: fetching the latest firmware version over HTTP, checking
 * whether a given lock has an update, and flashing a local zip onto the lock. The lock tasks chain
 * callbacks in a fixed order: BLE connect, time sync, lock info read, then a server version check.
 * For a flash, the chain continues with two BLE writes that put the lock into update mode, and a
 * DFU transfer starts once the lock answers. Shared fields hold the current operation, callbacks,
 * parameters and last error, so one instance serves one operation at a time. Failure paths store
 * an ErrorInfo for getErrorInfo, and most also call cancelUpdateOperation to tear everything down.
 */
package com.zennotec.smartlock.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zennotec.services.analysis.CustomRWServiceUtil;
import com.zennotec.smartlock.action.BleConnectAction;
import com.zennotec.smartlock.action.GetLockInfoAction;
import com.zennotec.smartlock.action.SyncTimeAction;
import com.zennotec.smartlock.blewrite.BleDataParser;
import com.zennotec.smartlock.blewrite.BleWriteUtil;
import com.zennotec.smartlock.callback.ResultCallback;
import com.zennotec.smartlock.callback.UpdateInfoCallback;
import com.zennotec.smartlock.callback.UpdateProgressCallback;
import com.zennotec.smartlock.constants.ErrorInfoConstant;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.entity.UpdateInfoEntity;
import com.zennotec.smartlock.http.HttpRequest;
import com.zennotec.smartlock.service.DfuService;
import com.zennotec.smartlock.utils.ConvertUtils;
import com.zennotec.smartlock.utils.FileUtils;
import com.zennotec.smartlock.utils.LogUtil;
import com.zennotec.smartlock.utils.StringUtil;
import com.zennotec.smartlock.utils.SubscriptionUtil;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 升级管理
 *
 * @Description :升级管理
 */
public class UpdateManager {

    /**
     * Needed only by the flash flow, to register the DFU progress listener and start DfuService.
     */
    private Context context;
    /**
     * Set by DFU progress events while a transfer is in its middle range; a disconnect while it is
     * true is reported as a failed update.
     */
    private boolean isUpdating = false;
    //TAG
    private static String TOKEN_TAG = "update_token_tag";
    /**
     * Request tags let cancelUpdateOperation cancel in-flight HTTP calls by name.
     */
    private static String CHECK_FIRMWARE_VERSION_TAG = "check_Firmware_Version_tag";
    private static String GET_FIRMWARE_VERSION_TAG = "get_Firmware_Version_tag";
    //超时时间30s
    private static int TIME_OUT = 30 * 1000;
    //操作标识
    private OperationType operationType;
    /**
     * Gates the BLE data listener: notifications are acted on only while this is
     * UPDATE_SETFIRMWAREUPDATE.
     */
    private WriteType writeType;
    //请求失败的错误信息
    private ErrorInfo errorInfo;
    //版本信息的回调
    private UpdateInfoCallback callback;
    //升级的回调
    private UpdateProgressCallback updateProgressCallback;
    //计时的handler
    private Handler timeHandler;
    //操作的Entity
    private LockEntity lockEntity;
    //参数
    private String mac;
    /**
     * Split into two writes: the first 8 characters are sent first and the remainder second, so it
     * must hold at least 8 characters.
     */
    private String serviceCode;
    private String zipPath;
    /**
     * Checked twice: against the local file's MD5 before connecting, and against the MD5 the
     * server returns for the offered firmware.
     */
    private String zipMd5;

    /**
     * False while the first update-mode write is pending and true after the second, so only
     * replies after the final write can fail the flash.
     */
    private boolean isLastWrite;

    //Action
    private BleConnectAction bleConnectAction;
    /**
     * Created lazily and nulled by cancelUpdateOperation, so each run builds fresh actions.
     */
    private SyncTimeAction syncTimeAction;
    private GetLockInfoAction getLockInfoAction;

    //设置升级模式监听
    private Subscription setFirmwareUpdateSub;

    //升级监听
    private Subscription dfuUpdateSub;


    /**
     * 生成错误信息
     */
    private ErrorInfo requestError(int code, String msg) {
        // Used by the BLE listener to build the error stored in errorInfo before the failure
        // callback fires.
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(code);
        errorInfo.setMessage(msg);
        return errorInfo;
    }

    /**
     * 获取token
     */
    private void loadToken() {
        // With no cached token, one is fetched first and the flow continues on success; only
        // UPDATE_GET_VERSION has a next step, so other operation types stop here.
        if (StringUtil.isEmpty(SdkConstant.TOKEN)) {
            HttpRequest.getToken(TOKEN_TAG, new ResultCallback() {
                @Override
                public void onSucceed(Object object) {
                    switch (operationType) {
                        case UPDATE_GET_VERSION:
                            getFirmwareVersion();
                            break;
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    // The error is stored before onFailed so the caller can read it through
                    // getErrorInfo inside the callback.
                    UpdateManager.this.errorInfo = errorInfo;
                    callback.onFailed();
                    cancelUpdateOperation();
                }
            });
        } else {
            switch (operationType) {
                case UPDATE_GET_VERSION:
                    getFirmwareVersion();
                    break;
            }
        }
    }

    /**
     * 获取最新固件版本
     */
    protected void getFirmwareVersion(UpdateInfoCallback callBack) {
        // A null callback returns at once without changing any state, since there would be nobody
        // to report to.
        if (callBack == null) {
            return;
        }
        this.callback = callBack;

        // Clears any earlier timeout, so a stale timer cannot fire onFailed on this new request's
        // callback.
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        timeHandler = new Handler();
        // Fires after 30 * 1000 = 30000 ms unless cancelUpdateOperation has removed it first,
        // which every completion of this flow does.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorInfo = new ErrorInfo();
                errorInfo.setCode(ErrorInfoConstant.ERROR_TIMEOUT_CODE);
                errorInfo.setMessage(ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                callback.onFailed();
                cancelUpdateOperation();
            }
        }, TIME_OUT);

        // Must be set before loadToken, whose dispatch reads it to decide the next step.
        operationType = OperationType.UPDATE_GET_VERSION;
        loadToken();
    }


    /**
     * 获取最新固件版本
     */
    private void getFirmwareVersion() {
        // On success the entity goes straight to the caller, and the teardown that follows also
        // clears the timeout.
        HttpRequest.getFirmwareVersion(GET_FIRMWARE_VERSION_TAG, 2, SdkConstant.SDK_VERSION,
                new ResultCallback<UpdateInfoEntity>() {
                    @Override
                    public void onSucceed(UpdateInfoEntity entity) {
                        callback.onSucceed(entity);
                        cancelUpdateOperation();
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        UpdateManager.this.errorInfo = errorInfo;
                        callback.onFailed();
                        cancelUpdateOperation();
                    }
                });
    }

    /**
     * 检查升级
     */
    protected void checkUpdate(LockEntity lockEntity, UpdateInfoCallback callBack) {
        if (callBack == null) {
            return;
        }
        this.callback = callBack;
        this.lockEntity = lockEntity;
        // The MAC is taken before validation, so a null entity leaves mac null rather than
        // throwing.
        this.mac = lockEntity != null ? lockEntity.getLockMac() : null;
        // The callback is stored before this check, so the parameter error still reaches the
        // caller.
        if (StringUtil.isNullEntity(lockEntity)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
            callback.onFailed();
            cancelUpdateOperation();
            return;
        }

        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        timeHandler = new Handler();
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorInfo = new ErrorInfo();
                errorInfo.setCode(ErrorInfoConstant.ERROR_TIMEOUT_CODE);
                errorInfo.setMessage(ErrorInfoConstant.ERROR_TIMEOUT_MSG);
                callback.onFailed();
                cancelUpdateOperation();
            }
        }, TIME_OUT);

        // writeType is reset so BLE notifications during a plain check are ignored by the
        // listener.
        operationType = OperationType.UPDATE_CHECK_UPDATE;
        writeType = WriteType.UPDATE_NONE;
        connectBle();
    }

    /**
     * 升级智能锁
     */
    protected void updateSmartLock(Context context, LockEntity lockEntity, String serviceCode,
                                   String zipPath, String zipMd5, UpdateProgressCallback callBack) {
        if (callBack == null) {
            return;
        }
        // All parameters are stored before validation, so the failure branches below can use
        // updateProgressCallback.
        this.updateProgressCallback = callBack;
        this.zipMd5 = zipMd5;
        this.serviceCode = serviceCode;
        this.lockEntity = lockEntity;
        this.mac = lockEntity != null ? lockEntity.getLockMac() : null;
        this.context = context;
        this.serviceCode = serviceCode;
        this.zipPath = zipPath;

        // Each of context, lock, service code, zip path and zip MD5 is required; an empty string
        // counts as missing.
        if (context == null || StringUtil.isNullEntity(lockEntity) ||
                TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(zipMd5)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_PARAM_IS_NULL_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_PARAM_IS_NULL_MSG);
            updateProgressCallback.onFailed(1007);
            cancelUpdateOperation();
            return;
        }
        // A lock whose id is "000000" is reported with the uninitialized-lock error and is never
        // connected.
        if ("000000".equals(lockEntity.getLockId())) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_LOCK_UNINIT_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_LOCK_UNINIT_MSG);
            updateProgressCallback.onFailed(1007);
            cancelUpdateOperation();
            return;
        }
        //MD5校验
        File file = new File(zipPath);
        // If the file cannot be hashed and md5 comes back null, equals returns false and the flash
        // fails with the MD5 error.
        String md5 = FileUtils.getFileMd5(file);
        if (!zipMd5.equals(md5)) {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_MD5_CHECK_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_MD5_CHECK_MSG);
            updateProgressCallback.onFailed(1007);
            cancelUpdateOperation();
            return;
        }
        // Unlike the other two entry points, no timeout is armed here, so this flow ends only
        // through its callbacks.
        operationType = OperationType.UPDATE_LOCK;
        writeType = WriteType.UPDATE_NONE;
        connectBle();
    }


    /**
     * 请求失败
     */
    private void requestFail() {
        // Routes a step failure to the callback of the running operation; UPDATE_GET_VERSION and
        // UPDATE_NONE get no callback here, and callers run cancelUpdateOperation afterwards.
        switch (operationType) {
            case UPDATE_CHECK_UPDATE:
                callback.onFailed();
                break;
            case UPDATE_LOCK:
                updateProgressCallback.onFailed(1007);
                break;
        }
    }

    /**
     * 连接蓝牙
     */
    private void connectBle() {
        if (bleConnectAction == null) {
            bleConnectAction = new BleConnectAction();
        }
        // First step of both lock flows; on success control moves on to syncTime.
        bleConnectAction.bleConnect(lockEntity.getLockMac(), new ResultCallback() {

            @Override
            public void onSucceed(Object object) {
                syncTime();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UpdateManager.this.errorInfo = errorInfo;
                requestFail();
                cancelUpdateOperation();
            }

        });
    }

    /**
     * 同步时间
     */
    private void syncTime() {
        if (syncTimeAction == null) {
            syncTimeAction = new SyncTimeAction();
        }
        // The time sync runs on the connected lock before its info is read.
        syncTimeAction.syncTimeTime(lockEntity, new ResultCallback() {
            @Override
            public void onSucceed(Object object) {
                getLockInfo();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UpdateManager.this.errorInfo = errorInfo;
                requestFail();
                cancelUpdateOperation();
            }
        });
    }


    /**
     * 获取门锁信息
     */
    private void getLockInfo() {
        if (getLockInfoAction == null) {
            getLockInfoAction = new GetLockInfoAction();
        }
        // The action is kept after success because checkFirmwareVersion reads the firmware version
        // it collected.
        getLockInfoAction.getLockInfo(mac, new ResultCallback() {
            @Override
            public void onSucceed(Object object) {
                checkFirmwareVersion();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UpdateManager.this.errorInfo = errorInfo;
                requestFail();
                cancelUpdateOperation();

            }
        }, false);
    }

    /**
     * 升级检查
     */
    private void checkFirmwareVersion() {
        // Sends the lock id and the firmware version read from the lock; getLockInfoAction is
        // non-null here because this runs from its success callback.
        HttpRequest.checkFirmwareVersion(CHECK_FIRMWARE_VERSION_TAG,
                2, SdkConstant.SDK_VERSION,
                lockEntity.getLockId(),
                getLockInfoAction.getFirmwareVersion(), new ResultCallback<UpdateInfoEntity>() {
                    @Override
                    public void onSucceed(UpdateInfoEntity entity) {
                        switch (operationType) {
                            case UPDATE_CHECK_UPDATE:
                                // A check ends here, handing the server's entity to the caller.
                                callback.onSucceed(entity);
                                cancelUpdateOperation();
                                break;
                            case UPDATE_LOCK:
                                // The caller's zip must match the MD5 of the version the server
                                // offers, not just be an intact file.
                                String md5 = entity.getMd5();
                                if (!zipMd5.equals(md5)) {
                                    errorInfo = new ErrorInfo();
                                    errorInfo.setCode(ErrorInfoConstant.ERROR_MD5_CHECK_CODE);
                                    errorInfo.setMessage(ErrorInfoConstant.ERROR_MD5_CHECK_MSG);
                                    updateProgressCallback.onFailed(1007);
                                    return;
                                }
                                // The listener is registered before any write, so the lock's reply
                                // to the update-mode writes is not missed.
                                CustomRWServiceUtil.setListener(listener);
                                // For example, a service code "ABCDEFGH1234" sends "ABCDEFGH" now
                                // and "1234" two seconds later.
                                setFirmwareUpdate(serviceCode.substring(0, 8));
                                break;
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        UpdateManager.this.errorInfo = errorInfo;
                        requestFail();
                        cancelUpdateOperation();

                    }
                });
    }

    /**
     * 设置升级模式
     */
    private void setFirmwareUpdate(final String code) {
        // Set before writing so the listener handles the replies.
        writeType = WriteType.UPDATE_SETFIRMWAREUPDATE;
        // Runs on the io scheduler because of the blocking sleep between writes; the subscriber
        // ignores the result, and progress continues only through the BLE listener.
        setFirmwareUpdateSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                LogUtil.d("Write Firmware update code1 =" + code);
                // The first write is not final, so a non-matching reply to it is ignored instead
                // of failing the flash.
                isLastWrite = false;
                BleWriteUtil.getInstance().setFirmwareUpdate(mac, code);
                try {
                    // Waits 2000 ms between the two writes.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil.d("Write Firmware update code2 =" + serviceCode.substring(8));
                isLastWrite = true;
                BleWriteUtil.getInstance().setFirmwareUpdate(mac, serviceCode.substring(8));
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean value) {
                    }
                });
    }

    /**
     * 开始升级
     */
    private void dfuUpdate() {
        // Drops this SDK's own BLE connection, waits 2000 ms on the io scheduler, then starts DFU
        // on the main thread.
        dfuUpdateSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Releases the existing connection before the DFU service connects to the same MAC
                // address.
                if (bleConnectAction != null) {
                    bleConnectAction.cancelBleConnect();
                    bleConnectAction = null;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // Registered before start so the earliest DFU events reach
                        // mDfuProgressListener.
                        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
                        // Targets the lock's MAC with device name "boot" and keeps any existing
                        // bond.
                        final DfuServiceInitiator starter = new DfuServiceInitiator(lockEntity.getLockMac())
                                .setDeviceName("boot")
                                .setKeepBond(true);
                        Uri uri = Uri.fromFile(new File(zipPath));
                        // The same zip that passed both MD5 checks is handed to DfuService.
                        starter.setZip(uri, zipPath);
                        starter.start(context, DfuService.class);
                    }
                });

    }


    /**
     * Returns the last stored error; each failure path sets it before its callback, so callers can
     * read it inside onFailed.
     */
    protected ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * 取消升级操作
     */
    protected void cancelUpdateOperation() {
        //蓝牙
        if (bleConnectAction != null) {
            // Each action is cancelled and nulled, so the next operation starts from fresh
            // instances.
            bleConnectAction.cancelBleConnect();
            bleConnectAction = null;
        }
        //同步时间的Action
        if (syncTimeAction != null) {
            syncTimeAction.cancelSyncTime();
            syncTimeAction = null;
        }
        //获取锁信息的Action
        if (getLockInfoAction != null) {
            getLockInfoAction.cancelGetLockInfo();
            getLockInfoAction = null;
        }
        //网络请求
        HttpRequest.cancelCall(TOKEN_TAG);
        HttpRequest.cancelCall(CHECK_FIRMWARE_VERSION_TAG);
        HttpRequest.cancelCall(GET_FIRMWARE_VERSION_TAG);
        //数据监听
        if (CustomRWServiceUtil.listeners.contains(listener)) {
            // Removing the listener stops further BLE notifications from reaching this manager.
            CustomRWServiceUtil.listeners.remove(listener);
        }
        //计时器
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        // Resetting both types makes any late notification fall into the listener's default
        // branch.
        operationType = OperationType.UPDATE_NONE;
        writeType = WriteType.UPDATE_NONE;
        // Stops the update-mode write and the DFU start subscriptions if still active.
        SubscriptionUtil.unsubscribe(setFirmwareUpdateSub, dfuUpdateSub);
    }

    /**
     * Selects which callback receives results and which step follows a shared callback.
     */
    private enum OperationType {
        UPDATE_NONE, UPDATE_GET_VERSION, UPDATE_CHECK_UPDATE, UPDATE_LOCK;
    }

    /**
     * Tells the BLE listener whether a reply to the update-mode writes is expected.
     */
    private enum WriteType {
        UPDATE_NONE, UPDATE_SETFIRMWAREUPDATE;
    }


    /**
     * Handles the lock's replies to the update-mode writes and starts DFU once the lock accepts.
     */
    private CustomRWServiceUtil.CustomRWServiceListener listener = new CustomRWServiceUtil.CustomRWServiceListener() {
        @Override
        public void onDataChanged(String address, byte[] values) {
            final String valuesString = ConvertUtils.bytesToHexStringWithSpace(values);
            LogUtil.e("onDataChanged: 上报的原数据包 : valuesString ==" + valuesString);
            switch (writeType) {
                case UPDATE_SETFIRMWAREUPDATE:
                    // A packet is ignored or fails the flash if it comes from another address, is
                    // null, or its second byte is not 0x0b.
                    if (!lockEntity.getLockMac().equals(address) || values == null || (values[1] & 0xff) != 0x0b) {
                        // Before the last write, mismatches are silently ignored; after it, any
                        // mismatch fails the flash.
                        if (isLastWrite) {
                            // 升级模式设置失败
                            errorInfo = requestError(ErrorInfoConstant.ERROR_DFU_UPDATE_CODE, ErrorInfoConstant.ERROR_DFU_UPDATE_MSG);
                            updateProgressCallback.onFailed(1007);
                            cancelUpdateOperation();
                        }
                        return;
                    }
                    // The parsed payload must be exactly "00"; anything else, including empty, is
                    // treated as a rejection.
                    String pktNoList = ConvertUtils.bytesToHexString(BleDataParser.parserDataPacket(values));
                    if (StringUtil.isEmpty(pktNoList) || !"00".equals(pktNoList)) {
                        if (isLastWrite) {
                            //升级错误
                            errorInfo = requestError(ErrorInfoConstant.ERROR_DFU_UPDATE_CODE, ErrorInfoConstant.ERROR_DFU_UPDATE_MSG);
                            updateProgressCallback.onFailed(1007);
                            cancelUpdateOperation();
                        }
                        return;
                    }
                    // Stops the write subscription before handing over to DFU.
                    SubscriptionUtil.unsubscribe(setFirmwareUpdateSub);
                    // 升级
                    dfuUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps DFU library events onto updateProgressCallback state texts, progress and the final
     * result.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.e("DfuProgressListener", "onDeviceConnecting.....");
            updateProgressCallback.onStateChanged("设备连接中 ...");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.e("DfuProgressListener", "onDfuProcessStarting.....");
            updateProgressCallback.onStateChanged("开始升级中 ...");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.e("DfuProgressListener", "onDeviceDisconnecting.....");
            updateProgressCallback.onStateChanged("断开连接 ...");
            // A disconnect only counts as a failure while isUpdating is true; near completion it
            // is expected.
            if (isUpdating) {
                updateProgressCallback.onStateChanged("固件升级失败 !");
                errorInfo = new ErrorInfo();
                errorInfo.setCode(ErrorInfoConstant.ERROR_DFU_UPDATE_CODE);
                errorInfo.setMessage(ErrorInfoConstant.ERROR_DFU_UPDATE_MSG);
                updateProgressCallback.onFailed(1007);
                cancelUpdateOperation();
            }
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Log.e("DfuProgressListener", "固件升级 -- 成功了~!");
            // Progress is forced to 100 before success is reported, since reported values stop
            // short of it.
            updateProgressCallback.onProgressChanged(100);
            updateProgressCallback.onStateChanged("固件升级成功 !");
            updateProgressCallback.onSucceed(1007);
            cancelUpdateOperation();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Log.e("change", "onDfuAborted");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Log.e("DfuProgressListener", "onProgressChanged : -------\n 设备 Mac == " + deviceAddress + ",\n 进度 percent == " + percent + " %");
            // Shifts percent up by one: percent 0 gives 1 and sets isUpdating; percent 98 gives 99
            // and clears it; values below 1 leave it unchanged.
            int value = percent + 1;
            if (value >= 99) {
                isUpdating = false;
            } else if (value >= 1) {
                isUpdating = true;
            }
            updateProgressCallback.onProgressChanged(value);
        }


        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Log.e("DfuProgressListener", "设备：" + deviceAddress + "，固件升级 -- 失败了~！");
            updateProgressCallback.onStateChanged("固件升级失败 !");
            // Any DFU error ends the flash with the DFU update error and full teardown.
            errorInfo = new ErrorInfo();
            errorInfo.setCode(ErrorInfoConstant.ERROR_DFU_UPDATE_CODE);
            errorInfo.setMessage(ErrorInfoConstant.ERROR_DFU_UPDATE_MSG);
            updateProgressCallback.onFailed(1007);
            cancelUpdateOperation();
        }
    };
}
