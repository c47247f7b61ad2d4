package com.belrelix.commonlibrary.commonutil;

/**
 * 打印日志的类（当前所有方法均不输出）
 */
public class LogUtils {

    /**
     * i类型
     *
     * @param tag  标签
     * @param info 信息
     */
    public static void i(String tag, String info) {
    }

    /**
     * d类型
     *
     * @param tag  标签
     * @param info 信息
     */
    public static void d(String tag, String info) {
    }

    /**
     * v类型
     *
     * @param tag  标签
     * @param info 信息
     */
    public static void v(String tag, String info) {
    }

    /**
     * w类型
     *
     * @param tag  标签
     * @param info 信息
     */
    public static void w(String tag, String info) {
    }

    /**
     * e类型
     *
     * @param tag  标签
     * @param info 信息
     */
    public static void e(String tag, String info) {
    }

}
