/*
 * Static helpers over millisecond timestamps in the device's default time zone, plus the first and
 * last day of a month given as a year and a 1-12 month.
 */
package com.beldetro.single.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期工具：时间均为毫秒时间戳，月份为 1-12
 */
public class DateUtil {

    public static String getDateTimeFormat(long time) {
        // DateFormat.format accepts a Number as milliseconds, so the long is boxed and formatted
        // directly.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
    }

    public static int subYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    public static int subMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar months start at 0, hence the +1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getNowYear() {
        return subYear(System.currentTimeMillis());
    }

    public static int getNowMonth() {
        return subMonth(System.currentTimeMillis());
    }

    /**
     * 某年某月的第一天，格式 yyyy/MM/dd
     */
    public static String getFirstDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // month - 1 converts to Calendar's 0-based month; day 1 exists in every month, so the date
        // never rolls into the next month.
        calendar.set(year, month - 1, 1);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    /**
     * 某年某月的最后一天，格式 yyyy/MM/dd
     */
    public static String getLastDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        // getActualMaximum gives the month's real length, for example 29 for February of a leap
        // year and 30 for April.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }
}
