/*
 * Two static flags that any code in the process can read and change.
 */
package com.belrelix.pay.utils;

/**
 * 常用的全局变量
 */
public class APPGloball {
    public static int isMessageBtnClick = 0; // 信息按钮是否被点击
    public static boolean cancelSelect = true;
}
