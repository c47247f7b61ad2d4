package com.belrelix.commonlibrary.commonutil;

/**
 * 单位换算
 */
public class UnitUtils {

    /**
     * 将元转为分
     *
     * @param price 商品价格
     * @return
     */
    public static int yen2Cent(double price) {

        // This rounds rather than casts: 19.99 * 100 is 1998.9999999999998 as a double.
        return (int) Math.round(price * 100);
    }


    /**
     * 将分转为元
     *
     * @param price 商品价格
     * @return
     */
    public static String cent2Yen(double price) {

        return SystemUtils.decimalFormat(price / 100);
    }
}
