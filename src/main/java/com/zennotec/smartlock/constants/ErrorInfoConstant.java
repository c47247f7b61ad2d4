/*
 * Error codes and their Chinese messages for SDK failures, with each *_CODE int paired with the
 * *_MSG string declared right after it. The pairs cover generic, null-parameter, timeout, BLE
 * connection, network, time sync, device info, battery, lock setup, password, record upload, time
 * format, firmware update, MD5 and update-check failures. Every field is public static and
 * non-final, so any class can reassign a code or a message at runtime. A pair stays matched only
 * while neither half is changed. Compare errors by the int code, because the message text can be
 * replaced.
 */
package com.zennotec.smartlock.constants;

/**
 * 错误信息
 */
public class ErrorInfoConstant {
    /**
     * 其他错误信息
     */
    public static int ERROR_OTHER_CODE = 4000;
    /**
     * Catch-all pair with code 4000 and generic text for any other error.
     */
    public static String ERROR_OTHER_MSG = "其他错误";
    /**
     * 参数为空
     */
    public static int ERROR_PARAM_IS_NULL_CODE = 4001;
    public static String ERROR_PARAM_IS_NULL_MSG = "参数为空";
    /**
     * 操作超时
     */
    public static int ERROR_TIMEOUT_CODE = 4002;
    public static String ERROR_TIMEOUT_MSG = "操作超时";
    /**
     * 蓝牙连接失败
     */
    public static int ERROR_BLE_CONNECT_CODE = 4003;
    public static String ERROR_BLE_CONNECT_MSG = "蓝牙连接失败";

    /**
     * 网络请求失败
     */
    public static int ERROR_NETWORK_REQUEST_CODE = 4004;
    public static String ERROR_NETWORK_REQUEST_MSG = "网络请求失败";
    /**
     * 同步时间失败
     */
    public static int ERROR_SYNC_TIME_CODE = 4005;
    public static String ERROR_SYNC_TIME_MSG = "同步时间失败";
    /**
     * 获取设备信息失败
     */
    public static int ERROR_GET_DEVICE_INFO_CODE = 4006;
    public static String ERROR_GET_DEVICE_INFO_MSG = "获取设备信息失败";
    /**
     * 电池电量过低
     */
    public static int ERROR_BATTERY_LOW_CODE = 4007;
    public static String ERROR_BATTERY_LOW_MSG = "电池电量过低";
    /**
     * 初始化失败
     */
    public static int ERROR_INIT_LOCK_CODE = 4008;
    public static String ERROR_INIT_LOCK_MSG = "初始化失败";
    /**
     * id设置失败
     */
    public static int ERROR_INIT_ID_CODE = 4009;
    public static String ERROR_INIT_ID_MSG = "ID设置失败";
    /**
     * key验证失败
     */
    public static int ERROR_INIT_KEY_CODE = 4010;
    public static String ERROR_INIT_KEY_MSG = "KEY验证失败";
    /**
     * 初始化异常
     */
    public static int ERROR_INIT_UPLOAD_CODE = 40011;
    public static String ERROR_INIT_UPLOAD_MSG = "初始化异常";
    /**
     * 获取设备修复失败
     */
    public static int ERROR_GET_REPAIR_CODE_CODE = 4012;
    /**
     * The message leaves out the 获取 wording of its javadoc and reads only as repair failed, so
     * matching on text must use the string as declared.
     */
    public static String ERROR_GET_REPAIR_CODE_MSG = "设备修复失败";
    /**
     * 密码校验失败
     */
    public static int ERROR_BLE_PWD_CODE = 4013;
    /**
     * The javadoc says 校验 but the message says 验证, so code that matches on message text needs the
     * declared string.
     */
    public static String ERROR_BLE_PWD_MSG = "密码验证失败";
    /**
     * 删除密码失败
     */
    public static int ERROR_DEL_PWD_CODE = 4014;
    public static String ERROR_DEL_PWD_MSG = "删除密码失败";
    /**
     * 修改密码失败
     */
    public static int ERROR_MODIFY_PWD_CODE = 4015;
    public static String ERROR_MODIFY_PWD_MSG = "修改密码失败";
    /**
     * 修改时限失败
     */
    public static int ERROR_MODIFY_TIME_CODE = 4016;
    public static String ERROR_MODIFY_TIME_MSG = "修改时限失败";
    /**
     * 密码无效或不存在
     */
    public static int ERROR_PWD_INVALID_CODE = 4017;
    public static String ERROR_PWD_INVALID_MSG = "密码无效或不存在";
    /**
     * 密码格式错误
     */
    public static int ERROR_PWD_FORMAT_CODE = 4018;
    public static String ERROR_PWD_FORMAT_MSG = "密码格式错误";
    /**
     * 上传操作记录失败
     */
    public static int ERROR_UPLOAD_OPERATION_RECORD_CODE = 4019;
    public static String ERROR_UPLOAD_OPERATION_RECORD_MSG = "上传操作记录失败";
    /**
     * 时间格式错误
     */
    public static int ERROR_TIME_FORMAT_CODE = 4020;
    public static String ERROR_TIME_FORMAT_MSG = "时间格式错误";

    /**
     * 设备未初始化
     */
    public static int ERROR_LOCK_UNINIT_CODE = 4021;
    /**
     * Codes 4021 to 4024 cover an uninitialised lock, a firmware update, an MD5 digest check and
     * an update check, in that order.
     */
    public static String ERROR_LOCK_UNINIT_MSG = "设备未初始化";

    /**
     * 固件升级失败
     */
    public static int ERROR_DFU_UPDATE_CODE = 4022;
    public static String ERROR_DFU_UPDATE_MSG = "固件升级失败";

    /**
     * MD5校验失败
     */
    public static int ERROR_MD5_CHECK_CODE = 4023;
    public static String ERROR_MD5_CHECK_MSG = "MD5校验失败";

    /**
     * 检查升级失败
     */
    public static int ERROR_CHECK_UPDATE_CODE = 4024;
    public static String ERROR_CHECK_UPDATE_MSG = "检查升级失败";
}
