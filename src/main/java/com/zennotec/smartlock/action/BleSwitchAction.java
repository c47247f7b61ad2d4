/*
 * Reacts to system Bluetooth on/off broadcasts. Turning Bluetooth off closes the shared Bluetooth
 * service. Turning it on sets SdkConstant.isScanConnect, so the next BleConnectAction connect
 * scans for the device first.
 */
package com.zennotec.smartlock.action;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.manager.BleLocksManager;
import com.zennotec.smartlock.utils.LogUtil;

/**
 * @Description 蓝牙 广播接收器
 */

public class BleSwitchAction extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            LogUtil.i("V1_CONNECTED -- 蓝牙 状态 改变~！");
            // Defaults to 0 when the extra is missing, which matches neither case below.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            // Transitional states such as turning on or turning off fall through and are ignored.
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF:
                    LogUtil.i("V1_CONNECTED -- 蓝牙 开关 关闭~！");
                    BleLocksManager.bluetoothService.close();
                    break;
                case BluetoothAdapter.STATE_ON:
                    LogUtil.i("V1_CONNECTED -- 蓝牙 开关 打开~！");
                    SdkConstant.isScanConnect = true;
                    break;
            }
        }
    }
}
