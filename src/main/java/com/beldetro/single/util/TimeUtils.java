/*
 * Formats epoch milliseconds as text in the JVM's default time zone and locale, by default in the
 * pattern year-month-day hour:minute:second.
 */
package com.beldetro.single.util;

import java.text.SimpleDateFormat;

public class TimeUtils {

    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getTime(long timeInMillis) {
        return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
    }

    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(timeInMillis);
    }
}
