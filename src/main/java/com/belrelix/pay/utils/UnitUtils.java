/*
 * Converts between whole amounts and integer cents.
 */
package com.belrelix.pay.utils;

public class UnitUtils {

    public static int yen2Cent(double price){
        // Rounding matters here: 0.29*100 is 28.999999999999996 as a double, which a plain cast
        // would truncate to 28, while Math.round gives 29.
        return (int)Math.round(price*100);
    }

    public static String cent2Yen(double price){
        return SystemUtils.decimalFormat(price/100);
    }
}
