/*
 * Builds yyyy-MM-dd date strings in the fixed GMT+8 zone, for today or for today shifted by a
 * number of days. Both date methods read a Calendar, store its year, month and day in the shared
 * static fields, then zero-pad them through getFormatStr.
 */
package com.belrelix.pay.utils.hfqupdate;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Hold the parts of the last date computed; each call to either date method overwrites them.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;
    public static String getTodayDate() {
        //获取系统当前时间
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;//获得月份，从0开始计数
        mDay = c.get(Calendar.DAY_OF_MONTH);
        return getFormatStr(mYear, mMonth, mDay);
    }

    public static String getSomedaydate(int somday){
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.add rolls over month and year ends, and a negative count moves back.
        c.add(Calendar.DAY_OF_MONTH, somday);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;//获得月份，从0开始计数
        mDay = c.get(Calendar.DAY_OF_MONTH);
        return getFormatStr(mYear, mMonth, mDay);
    }


    /**
     * 得到年月日字符串
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String getFormatStr(int year, int month, int day) {

        String yearStr = year + "";
        String monthStr;
        String dayOfMonthStr;

        // Two-digit padding keeps the strings one length, so they compare in date order as text;
        // month 3 and day 7 become "03" and "07".
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }

        if (day < 10) {
            dayOfMonthStr = "0" + day;
        } else {
            dayOfMonthStr = day + "";
        }

        return yearStr + "-" + monthStr + "-" + dayOfMonthStr ;
    }
}
