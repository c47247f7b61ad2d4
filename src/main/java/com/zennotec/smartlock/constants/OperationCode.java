/*
 * Integer codes that name lock operations, from 1002 for initialization to 1015 for repair, with
 * gaps between the values.
 */
package com.zennotec.smartlock.constants;

/**
 * INIT_LOCK_CODE is the only non-final member, so it can be reassigned at runtime, while the rest
 * are compile-time constants.
 */
public class OperationCode {
    /**
     * 初始化code
     */
    public static int INIT_LOCK_CODE = 1002;
    /**
     * 蓝牙密码开锁code
     */
    public static final int BLE_UNLOCK_CODE = 1004;
    /**
     * 蓝牙密码开锁成功生成数据
     */
    public static final int BLE_UNLOCK_UPLOAD_CODE = 1005;
    /**
     * 升级Code
     */
    public static final int LOCK_UPDATE_CODE = 1007;
    /**
     * 修改动态密码
     */
    public static final int MODIFY_DIAL_PWD_CODE = 1011;
    /**
     * 修改密码时限
     */
    public static final int MODIFY_DIAL_PWD_TIME_CODE = 1012;
    /**
     * 删除密码
     */
    public static final int DEL_DIAL_PWD_CODE = 1013;
    /**
     * 设备修复
     */
    public static final int REPAIR_LOCK_CODE = 1015;
}
