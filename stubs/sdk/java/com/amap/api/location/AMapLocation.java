// Stand-in for the AMap location SDK: one position report (errorCode 0 means a valid fix).
package com.amap.api.location;

/**
 * Unlike AMap's class, values come only from this constructor, and time is when it was built.
 */
public class AMapLocation {
    private final double latitude, longitude;
    private final int errorCode;
    private final String errorInfo;
    private final long time = System.currentTimeMillis();

    public AMapLocation(double latitude, double longitude, int errorCode, String errorInfo) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }

    @Override
    public String toString() {
        return "AMapLocation{lat=" + latitude + ", lng=" + longitude + ", errorCode=" + errorCode
                + ", errorInfo=" + errorInfo + ", time=" + time + "}";
    }
}
