/*
 * Global SDK settings and shared state: a user token, the current operation code, version strings,
 * a wait time, BLE status flags, UART UUIDs, broadcast action names and the codes 5001 to 5005.
 * The non-final fields are process-wide mutable values shared by every class that reads or writes
 * them. Each read sees the last value assigned from anywhere in the process.
 */
package com.zennotec.smartlock.constants;

public class SdkConstant {

    /**
     * 用户token
     */
    public static String TOKEN = "";
    /**
     * 当前操作code
     */
    public static  int OPERATION_CODE;
    /**
     * SDK版本
     */
    public static String SDK_VERSION = "2.0.2";
    /**
     * 系统版本
     */
    public static final int OS = 2;
    /**
     * 编码类型
     */
    public static final String ENCODING_TYPE = "UTF-8";
    /**
     * 请求超时时间
     */
    public static final int WAITTING_TIME = 500;

    //新的固件版本号  17对应新的固件版本号
    public static String NEW_FIRMWARE_VERSION = "17";

    /**
     * BLE 是否连接中
     */
    public static boolean BLE_CONNECTING = false;
    /**
     * BLE 是否准备完成
     */
    public static boolean BLE_IS_READY = false;
    /**
     * BLE 是否连接
     */
    public static boolean BLE_IS_CONNECTED = false;
    /**
     * BLE 是否可以返回数据
     */
    public static boolean BLE_IS_REPLY = false;

    /**
     * Standard 128-bit UUID text for the UART service and its write and read characteristics,
     * where the three strings differ only in their first group: 0001, 0002 and 0003.
     */
    public static final String UART_SERVICE_UUID = "7E4F0001-C1AE-FD9C-E8B0-EB1328F0CC9F";
    public static final String UART_WRITE_CHARACTER_UUID = "7E4F0002-C1AE-FD9C-E8B0-EB1328F0CC9F";
    public static final String UART_READ_CHARACTER_UUID = "7E4F0003-C1AE-FD9C-E8B0-EB1328F0CC9F";

    /**
     * The com.zennotec.ble.* actions are final, while the v2 actions below are mutable strings.
     */
    public static final String ACTION_CONNECTED = "com.zennotec.ble.connected";
    /**
     * A mutable flag placed among the action strings that starts false and holds state, not an
     * action name.
     */
    public static boolean isScanConnect = false;
    public static final String ACTION_CONNECT_FAIL = "com.zennotec.ble.connect_fail";
    public static final String ACTION_DISCONNECTED = "com.zennotec.ble.disconnected";
    public static final String ACTION_DEVICE_READY = "com.zennotec.ble.already";

    public static final String ACTION_WRITE_SUCCESS = "com.zennotec.ble.write_success";
    public static final String ACTION_WRITE_FAIL = "com.zennotec.ble.write_fail";

    /**
     * This is the same text as Android's BluetoothAdapter.ACTION_STATE_CHANGED, so a receiver that
     * filters on it gets the system's adapter state broadcasts.
     */
    public static final String ACTION_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";

    public static String RECEIVER_ACTION_CONNECTED = "com.zennotec.ble.v2.connected";
    public static String RECEIVER_ACTION_CONNECT_FAILURE = "com.zennotec.ble.v2.connect_failure";
    public static String RECEIVER_ACTION_DISCONNECT = "com.zennotec.ble.v2.disconnect";
    public static String RECEIVER_ACTION_WRITE_FAILURE = "com.zennotec.ble.v2.write_failure";
    public static String RECEIVER_ACTION_WRITE_SUCCESS = "com.zennotec.ble.v2.write_success";


    /**
     * Codes 5001 to 5005 form their own range and do not overlap OperationCode's values from 1002
     * to 1015.
     */
    public static final int CODE_REPAIR = 5001;
    public static final int CODE_INIT = 5002;
    public static final int CODE_UNLOCK = 5003;
    public static final int CODE_UPDATE = 5004;
    public static final int CODE_PASSWORD = 5005;



}
