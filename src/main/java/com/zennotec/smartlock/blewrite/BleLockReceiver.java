/*
 * Tracks BLE connection state and routes the lock's replies to the command waiting for them.
 * Connection broadcasts set the static SdkConstant flags, and write-failure broadcasts report a
 * failed result. Data packets from the CustomRWServiceUtil listener are matched against the
 * command code set by the last StartWriteEvent. sendWriteResult turns a result into the event type
 * for that code and posts it on EventBus. The startWrite flag connects the two sides: an action
 * arms it before writing, and the first matching result disarms it.
 */
package com.zennotec.smartlock.blewrite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennotec.services.analysis.CustomRWServiceUtil;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.event.CheckOfflineDataEvent;
import com.zennotec.smartlock.event.DeletePwdEvent;
import com.zennotec.smartlock.event.GetLockInfoEvent;
import com.zennotec.smartlock.event.InitLockIdEvent;
import com.zennotec.smartlock.event.InitLockKeyEvent;
import com.zennotec.smartlock.event.ModifyPwdEndTimeEvent;
import com.zennotec.smartlock.event.ModifyPwdEvent;
import com.zennotec.smartlock.event.MoreOfflineDataEvent;
import com.zennotec.smartlock.event.RepairCodeEvent;
import com.zennotec.smartlock.event.StartWriteEvent;
import com.zennotec.smartlock.event.SyncTimeEvent;
import com.zennotec.smartlock.event.UnlockKeyEvent;
import com.zennotec.smartlock.utils.ConvertUtils;
import com.zennotec.smartlock.utils.LogUtil;
import com.vise.baseble.common.BleExceptionCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleLockReceiver extends BroadcastReceiver {
    private static String mValues = "";
    /**
     * startWrite is set by onStartWriteEvent and cleared once a result is posted, so each write
     * yields at most one event; code holds the command code of that write.
     */
    private boolean startWrite;
    private byte code;

    public BleLockReceiver() {
        LogUtil.e("BleLockReceiver: -------------- 广播接收器 --------------");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Field initializers run before the constructor body, so ServiceListener is already
        // assigned when it is handed over here.
        CustomRWServiceUtil.setListener(ServiceListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // In the V1 branches, connected marks the link up but not ready, and only the ready
        // broadcast sets BLE_IS_READY.
        if ("com.zennotec.ble.connected".equals(action)) {     // 连接 成功
            LogUtil.i("V1_CONNECTED -- 蓝牙 连接 成功~！");
            SdkConstant.BLE_CONNECTING = true;
            SdkConstant.BLE_IS_CONNECTED = true;
            SdkConstant.BLE_IS_READY = false;
        } else if ("com.zennotec.ble.connect_fail".equals(action)) { // 连接 失败
            LogUtil.i("V1_CONNECT_FAIL -- 蓝牙 连接 失败~！");
            SdkConstant.BLE_CONNECTING = false;
            SdkConstant.BLE_IS_CONNECTED = false;
            SdkConstant.BLE_IS_READY = false;
        } else if ("com.zennotec.ble.already".equals(action)) {  // 蓝牙 准备 完毕~!
            LogUtil.i("V1_DEVICE_READY -- 蓝牙 准备 完毕~!");
            SdkConstant.BLE_CONNECTING = false;
            SdkConstant.BLE_IS_CONNECTED = true;
            SdkConstant.BLE_IS_READY = true;
        } else if ("com.zennotec.ble.disconnected".equals(action)) { // 断开 连接
            LogUtil.i("V1_DISCONNECT -- 蓝牙 连接 已断开~！");
            SdkConstant.BLE_CONNECTING = false;
            SdkConstant.BLE_IS_CONNECTED = false;
            SdkConstant.BLE_IS_READY = false;
        } else if ("com.zennotec.ble.write_success".equals(action)) { // 写入 成功
            LogUtil.i("V1_WRITE_SUCCESS -- 蓝牙 写入 成功~！");
        } else if ("com.zennotec.ble.write_fail".equals(action)) { // 写入 失败
            LogUtil.i("V1_WRITE_FAIL -- 蓝牙 写入 失败~！");
            sendWriteResult(false, null);
        }

        /* V2 蓝牙广播 */
        if (SdkConstant.RECEIVER_ACTION_CONNECTED.equals(action)) {
            LogUtil.i("V2_CONNECTED -- 蓝牙 连接 成功~！");
            SdkConstant.BLE_CONNECTING = false;
        } else if (SdkConstant.RECEIVER_ACTION_CONNECT_FAILURE.equals(action)) {
            final BleExceptionCode code = (BleExceptionCode) intent.getSerializableExtra("code");
            LogUtil.i("V2_CONNECT_FAILURE -- 蓝牙 连接 失败~！" + "BleExceptionCode == " + code);
            SdkConstant.BLE_CONNECTING = false;
        } else if (SdkConstant.RECEIVER_ACTION_DISCONNECT.equals(action)) {
            LogUtil.i("V2_DISCONNECT -- 蓝牙 连接 已断开~！");
            SdkConstant.BLE_CONNECTING = false;
        } else if (SdkConstant.RECEIVER_ACTION_WRITE_SUCCESS.equals(action)) {
            LogUtil.i("V2_WRITE_SUCCESS -- 蓝牙 数据写入 成功~！");
        } else if (SdkConstant.RECEIVER_ACTION_WRITE_FAILURE.equals(action)) {
            LogUtil.i("V2_WRITE_FAILURE -- 蓝牙 数据写入 失败~！");
            sendWriteResult(false, null);
        }
    }

    /**
     * 监听蓝牙上报的数据包，只处理与当前命令码对应的回复
     */
    private CustomRWServiceUtil.CustomRWServiceListener ServiceListener = new CustomRWServiceUtil.CustomRWServiceListener() {
        @Override
        public void onDataChanged(String address, byte[] values) {
            // Index 1 holds the command code, so shorter packets are dropped.
            if (values == null || values.length < 2) return;

            // 命令码 18 / -128 时，两种回复都接受
            if (code != 18 && code != -128) {
                // code is a signed byte and the masked reply byte is 0 to 255, so this test can
                // match only codes 0 to 127, for example reply byte 0x02 against code 2; a 0x80
                // reply gives 128 and can never equal -128, which is why that code is compared
                // signed below.
                if ((values[1] & 0xFF) != code) return;
            } else {
                // While 18 or -128 is awaited, either reply is accepted and BLE_IS_REPLY is set;
                // the event type still follows the stored code, not the reply byte.
                if (values[1] != 18 && values[1] != -128) return;
                SdkConstant.BLE_IS_REPLY = true;
            }

            String valuesString = ConvertUtils.bytesToHexStringWithSpace(values);
            LogUtil.e("onDataChanged: 上报的原数据包 : valuesString ==" + valuesString);

            sendWriteResult(true, values);
        }
    };

    /**
     * 按命令码分发写入结果
     *
     * @param result true / false
     */
    private void sendWriteResult(boolean result, byte[] values) {
        // Results that arrive while no write is armed, or after the armed write already got its
        // result, are dropped.
        if (!startWrite) return;

        LogUtil.w("sendWriteResult : Write code == " + code);
        // Each listed case clears startWrite before posting; a code with no case posts nothing and
        // stays armed. Failure results pass values as null.
        switch (code) {
            case 9:     // 查询锁信息
                startWrite = false;
                EventBus.getDefault().post(new GetLockInfoEvent(result, values));
                break;
            case 2:     // 同步时间
                startWrite = false;
                EventBus.getDefault().post(new SyncTimeEvent(result, values));
                break;
            case 10:    // 开锁
                startWrite = false;
                EventBus.getDefault().post(new UnlockKeyEvent(result, values));
                break;
            case 6:     // 授权钥匙
            // Both key commands report through the same InitLockKeyEvent.
            case 13:    // 续传授权钥匙
                startWrite = false;
                EventBus.getDefault().post(new InitLockKeyEvent(result, values));
                break;
            case 4:     // 初始化锁
                startWrite = false;
                EventBus.getDefault().post(new InitLockIdEvent(result, values));
                break;
            case -128:  // 离线数据是否有更多的包
                startWrite = false;
                EventBus.getDefault().post(new MoreOfflineDataEvent(result, values));
                break;
            case 18:    // 是否需要上传离线数据
                startWrite = false;
                EventBus.getDefault().post(new CheckOfflineDataEvent(result, values));
                break;
            case 14:    // 修改密码
                startWrite = false;
                EventBus.getDefault().post(new ModifyPwdEvent(result, values));
                break;
            case 16:    // 删除密码
                startWrite = false;
                EventBus.getDefault().post(new DeletePwdEvent(result, values));
                break;
            case 17:    // 修改密码有效期
                startWrite = false;
                EventBus.getDefault().post(new ModifyPwdEndTimeEvent(result, values));
                break;
            case 21:    // 修复随机密码
                startWrite = false;
                EventBus.getDefault().post(new RepairCodeEvent(result, values));
                break;
        }
    }

    /*
     * 开始写入时记录当前命令码
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartWriteEvent(StartWriteEvent event) {
        // Actions such as SyncTimeAction post this before writing; a new write overwrites the
        // stored code even if the previous result never arrived.
        startWrite = true;
        code = event.getCode();
    }
}
