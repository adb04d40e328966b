/*
 * Reports a click as a repeat when it comes less than a second after the last accepted click,
 * using one timestamp shared by all callers.
 */
package com.beldetro.single.util;

/**
 * 防止快速重复点击
 */
public class DealSecondClickUtil {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private static long lastClickTime;

    /**
     * 距上次点击不到一秒时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        // Rejected clicks leave the timestamp as it is, so taps at 0, 600 and 1100 ms give false,
        // true, false.
        lastClickTime = time;
        return false;
    }
}
