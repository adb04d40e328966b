/*
 * Converts search-service points to map coordinates and formats route durations and distances as
 * Chinese text.
 */
package com.beldetro.single.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图相关的转换与显示文字
 */
public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * 秒 -> "1小时5分钟" / "12分钟"
     */
    public static String getFriendlyTime(int second) {
        // Rounds up to whole minutes: 61 s gives 2 minutes, and 3900 s gives 65 minutes, shown as
        // 1小时5分钟.
        int minute = (second + 59) / 60;
        if (minute >= 60) {
            return minute / 60 + "小时" + minute % 60 + "分钟";
        }
        return minute + "分钟";
    }

    /**
     * 米 -> "2.3公里" / "850米"
     */
    public static String getFriendlyLength(int meter) {
        if (meter >= 1000) {
            // 2300 m gives 2.3公里; below 1000 m the metres are shown as a whole number.
            return String.format("%.1f公里", meter / 1000f);
        }
        return meter + "米";
    }
}
