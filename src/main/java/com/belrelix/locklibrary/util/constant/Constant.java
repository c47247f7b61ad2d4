package com.belrelix.locklibrary.util.constant;

/**
 * 常量
 */
public class Constant {

    /** 手势密码 */
    public static final String GESTURE_PASSWORD = "GesturePassword";

}
