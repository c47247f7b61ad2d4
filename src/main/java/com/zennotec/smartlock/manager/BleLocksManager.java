/*
 * Provides the lock SDK's entry point. The static initSdk binds the Bluetooth service, registers a
 * local broadcast receiver for connection and write events, and starts a scan. The lazily created
 * singleton then routes each public lock operation to a manager for that kind of operation,
 * created on first use. Every operation except scanning first writes its kind into the shared
 * SdkConstant.OPERATION_CODE, which getErrorInfo reads to choose whose error to return.
 * bluetoothService is filled in asynchronously once the bind completes, and cancelOperation fans
 * out to every manager created so far.
 */
package com.zennotec.smartlock.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zennotec.services.bean.CustomRWService;
import com.zennotec.services.bluetooth.BluetoothScanner;
import com.zennotec.services.bluetooth.BluetoothService;
import com.zennotec.services.bluetooth.ServiceManager;
import com.zennotec.smartlock.blewrite.BleLockReceiver;
import com.zennotec.smartlock.callback.LockInitCallback;
import com.zennotec.smartlock.callback.LockStateCallback;
import com.zennotec.smartlock.callback.ScanLocksCallback;
import com.zennotec.smartlock.callback.UpdateInfoCallback;
import com.zennotec.smartlock.callback.UpdateProgressCallback;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.http.RetrofitManager;
import com.zennotec.smartlock.utils.LogUtil;

public class BleLocksManager {

    /**
     * Each manager is created on first use by its init method and reused afterwards, so a
     * manager's state carries over between calls of the same kind.
     */
    private ScanManager scanManager;
    private RepairLockManager repairLockManager;
    private InitLockManager initLockManager;
    private UnlockManager unlockManager;
    private UpdateManager updateManager;
    private PasswordManager passwordManager;

    /**
     * Set only when the bind in initSdk connects and cleared when the service disconnects, so null
     * means the service is not bound and the next initSdk binds again.
     */
    public static BluetoothService bluetoothService;
    /**
     * Created once by initSdk; its non-null value keeps later initSdk calls from registering a
     * second receiver and restarting the scan.
     */
    private static BleLockReceiver receiver;

    private BleLocksManager() {
    }

    /**
     * Can be called repeatedly: the host mode is switched on every call, but binding and receiver
     * registration happen only while their static fields are still null.
     */
    public static void initSdk(Context context, HostMode mode) {
        LogUtil.e( "BleLocksManager: initSdk () ----------------");
        // The mode is stored before RetrofitManager.switchHostMode runs, so the new value is
        // already visible during the switch.
        mHostMode = mode;
        RetrofitManager.switchHostMode();
        if (bluetoothService == null) {
            //start ble service
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Only a LocalBinder from this process yields the service object; any other
                    // binder is ignored and bluetoothService stays null.
                    if (service instanceof BluetoothService.LocalBinder) {
                        bluetoothService = ((BluetoothService.LocalBinder) service).getService();
                        // Initialization and registration of the CustomRWService with
                        // ServiceManager happen right after the bind connects, not when initSdk
                        // returns.
                        bluetoothService.initialize(0);
                        ServiceManager.addService(new CustomRWService("7E4F0001-C1AE-FD9C-E8B0-EB1328F0CC9F",
                                "7E4F0003-C1AE-FD9C-E8B0-EB1328F0CC9F", "7E4F0002-C1AE-FD9C-E8B0-EB1328F0CC9F"));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the field lets the next initSdk bind the service again.
                    bluetoothService = null;
                }
            };
            Intent intent = new Intent(context, BluetoothService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; the connection callback
            // runs later, so bluetoothService is still null when a first initSdk returns.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        // The initial scan runs only together with the first receiver registration, not on every
        // initSdk call.
        if (receiver == null) {
            //register receiver
            receiver = new BleLockReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zennotec.ble.connected");
            intentFilter.addAction("com.zennotec.ble.connect_fail");
            intentFilter.addAction("com.zennotec.ble.disconnected");
            intentFilter.addAction("com.zennotec.ble.already");
            intentFilter.addAction("com.zennotec.ble.write_success");
            intentFilter.addAction("com.zennotec.ble.write_fail");
            // LocalBroadcastManager delivers only broadcasts sent inside this process, so the six
            // actions must be sent locally to reach the receiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
            //scan
            BluetoothScanner.scan(5);
        }
    }

    private static BleLocksManager bleLocksManager;
    public static HostMode mHostMode;

    /**
     * Creates one shared instance on first call; initSdk is static and does not need it.
     */
    public static BleLocksManager getInstance() {
        if (bleLocksManager == null) {
            bleLocksManager = new BleLocksManager();
        }
        return bleLocksManager;
    }

    /**
     * The chosen mode is kept in the public static mHostMode for the rest of the process.
     */
    public enum HostMode {
        DEBUG_MODE,
        RELEASE_MODE,
        ONLINE_MODE
    }

    /**
     * @desc get this operation error information
     */
    public ErrorInfo getErrorInfo() {
        // Returns null if OPERATION_CODE matches none of the five cases; startScanLocks never
        // changes the code.
        ErrorInfo errorInfo = null;
        // Each public operation writes OPERATION_CODE before delegating, so this reports the error
        // of whichever kind of operation started last. Example: initSmartLock followed by
        // getFirmwareVersion leaves CODE_UPDATE, so the init error is no longer returned.
        switch (SdkConstant.OPERATION_CODE) {
            case SdkConstant.CODE_INIT:
                // The manager is created if needed so the lookup never dereferences null; a
                // just-created InitLockManager has no error and yields null.
                initLockManager();
                errorInfo = initLockManager.getErrorInfo();
                break;
            case SdkConstant.CODE_REPAIR:
                initRepairLockManager();
                errorInfo = repairLockManager.getErrorInfo();
                break;
            case SdkConstant.CODE_UPDATE:
                initUpdateManager();
                errorInfo = updateManager.getErrorInfo();
                break;
            case SdkConstant.CODE_UNLOCK:
                initUnlockManager();
                errorInfo = unlockManager.getErrorInfo();
                break;
            case SdkConstant.CODE_PASSWORD:
                initPasswordManager();
                errorInfo = passwordManager.getErrorInfo();
                break;
        }
        return errorInfo;
    }

    //------------------ scan locks ---------------------
    /**
     * @desc scan locks ble
     */
    private void initScanManager() {
        if (scanManager == null) {
            scanManager = new ScanManager();
        }
    }

    public void startScanLocks(ScanLocksCallback callback) {
        initScanManager();
        scanManager.scan(callback);
    }

    public void stopScanLocks() {
        // Creates the scan manager when none exists, so stopping can be called before any scan.
        initScanManager();
        scanManager.stopScan();
    }

    /**
     * @desc repair smart lock
     */
    private void initRepairLockManager() {
        if (repairLockManager == null) {
            repairLockManager = new RepairLockManager();
        }
    }

    //------------------------ init lock ---------------------
    /**
     * @desc init smart lock
     */
    private void initLockManager() {
        if (initLockManager == null) {
            initLockManager = new InitLockManager();
        }
    }

    private void initUnlockManager() {
        if (unlockManager == null) {
            unlockManager = new UnlockManager();
        }
    }

    //--------- repair lock ------------

    public void repairSmartLock(LockEntity lockEntity, LockStateCallback callback) {
        // Set before delegating so getErrorInfo reads the repair manager's error for this call.
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_REPAIR;
        initRepairLockManager();
        repairLockManager.repairSmartLock(lockEntity, callback);
    }

    //---------- init smart lock --------------
    public void initSmartLock(LockEntity lockEntity, String serviceCode, LockInitCallback callback) {
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_INIT;
        initLockManager();
        // InitLockManager drops this call while an earlier init is running or when the callback is
        // null, and no callback is delivered then.
        initLockManager.initSmartLock(lockEntity, serviceCode, callback);
    }

    //----------- unlock smart lock -------------

    /**
     * @desc ble key open lock
     */
    public void bleKeyUnlock(Context context, LockEntity lockEntity, String bleKey, LockStateCallback callback) {
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_UNLOCK;
        initUnlockManager();
        unlockManager.bleKeyUnlock(lockEntity, bleKey, callback);
    }

    private void initUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
    }

    /**
     * @desc get firmware version
     */
    public void getFirmwareVersion(UpdateInfoCallback callback) {
        // All three firmware calls share CODE_UPDATE and one UpdateManager.
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_UPDATE;
        initUpdateManager();
        updateManager.getFirmwareVersion(callback);
    }

    /**
     * @desc check version update
     */
    public void checkUpdate(Context context, LockEntity lockEntity, UpdateInfoCallback callback) {
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_UPDATE;
        initUpdateManager();
        updateManager.checkUpdate(lockEntity, callback);
    }

    /**
     * @desc update firmware
     */
    public void updateSmartLock(Context context, LockEntity lockEntity, String serviceCode, String zipPath, String zipMd5, UpdateProgressCallback callback) {
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_UPDATE;
        initUpdateManager();
        updateManager.updateSmartLock(context, lockEntity, serviceCode, zipPath, zipMd5, callback);
    }

    //------------------ password --------------
    private void initPasswordManager() {
        if (passwordManager == null) {
            passwordManager = new PasswordManager();
        }
    }

    /**
     * @desc delete dial password
     */
    public void deleteDialPwd(LockEntity lockEntity, String oldPwd, String serviceCode, LockStateCallback callback) {
        // The three password calls share CODE_PASSWORD and one PasswordManager, so getErrorInfo
        // cannot tell them apart.
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_PASSWORD;
        initPasswordManager();
        passwordManager.deleteDialPwd(lockEntity, oldPwd, serviceCode, callback);
    }

    /**
     * @desc modify dial password
     */
    public void modifyDialPwd(LockEntity lockEntity, String oldPwd, String newPwd, String serviceCode, LockStateCallback callback) {
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_PASSWORD;
        initPasswordManager();
        passwordManager.modifyDialPwd(lockEntity, oldPwd, newPwd, serviceCode, callback);
    }

    public void modifyDialPwdEndTime(LockEntity lockEntity, String oldPwd, int endTimeSecond, String serviceCode, LockStateCallback callback) {
        SdkConstant.OPERATION_CODE = SdkConstant.CODE_PASSWORD;
        initPasswordManager();
        passwordManager.modifyDialPwdEndTime(lockEntity, oldPwd, endTimeSecond, serviceCode, callback);
    }

    /**
     * @desc cancel operation
     */
    public void cancelOperation() {
        // Cancels every manager created so far, whatever operation is current; managers never used
        // stay null and are skipped, and scanning is not stopped here but through stopScanLocks.
        if (repairLockManager != null) {
            repairLockManager.cancelRepairSmartLock();
        }
        if (initLockManager != null) {
            initLockManager.cancelInitSmartLock();
        }
        if (unlockManager != null) {
            unlockManager.cancelBleUnLock();
        }
        if (passwordManager != null) {
            passwordManager.cancelPasswordOperation();
        }
        if (updateManager != null) {
            updateManager.cancelUpdateOperation();
        }
    }
}
