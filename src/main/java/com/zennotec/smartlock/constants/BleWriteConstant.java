/*
 * Byte codes for BLE writes: a frame HEAD byte, a mutable CURRENT_CMD_CODE, and one final byte per
 * lock command, most of them numbered 0x01 to 0x15.
 */
package com.zennotec.smartlock.constants;

/**
 * 蓝牙写的指令
 */
public class BleWriteConstant {

    /**
     * 0xAA is 170, above the byte maximum of 127, so the cast stores -86, and comparisons must be
     * made against bytes, not the int literal.
     */
    public static final byte HEAD = (byte)0xAA;
    /**
     * Not final, so this is shared mutable state that starts at 0x01 and holds whatever was last
     * assigned.
     */
    public static byte CURRENT_CMD_CODE = 0x01;

    public static final byte INIT_DEVICE = 0x01;
    public static final byte SYNC_TIME = 0x02;
    public static final byte GET_LOCK_ID = 0x03;
    public static final byte SET_LOCK_ID = 0x04;

    public static final byte GET_LOCK_KEY = 0x05;
    public static final byte SET_LOCK_KEY = 0x06;

    public static final byte GET_DIAL_PWD = 0x07;
    public static final byte SET_DIAL_PWD = 0x08;

    public static final byte GET_DEVICE_INFO = 0x09;
    public static final byte BLE_PWD_UNLOCK = 0x0A;
    public static final byte FIRMWARE_UPGRADE = 0x0B;
    public static final byte GET_SYSTEM_TIME = 0x0C;
    public static final byte INIT_DEVICE_STATE = 0x0D;
    public static final byte MODIFY_DIAL_PWD = 0x0E;

    public static final byte DISCONNECT_DEVICE_BLE = 0x0F;
    public static final byte DEL_DIAL_PWD = 0x10;
    public static final byte MODIFY_DIAL_PWD_TIME = 0x11;

    public static final byte CHECK_OFF_LINE_DATA = 0x12;
    public static final byte GET_REPAIR_CODE = 0x15;

    /**
     * This has the same byte as BLE_PWD_UNLOCK and DATE_UPLOAD, so a switch on a command byte can
     * list only one of the three as a case label.
     */
    public static final byte BLE_UNLOCK = 0x0A;
    public static final byte DATE_UPLOAD = 0x0A;
    /**
     * 0x80 is 128, one past the byte maximum, so the cast stores -128.
     */
    public static final byte SYNC_UNLOCK_RECORDS = (byte)0x80;

}
