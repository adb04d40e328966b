// Stand-in for the AMap location SDK: the options of a location client (only once/interval matter here).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving }

    private boolean onceLocation;
    private long interval = 2000;

    /**
     * needAddress and the location mode are ignored in this stub; the AMap SDK applies both.
     */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public boolean isOnceLocation() { return onceLocation; }
    public long getInterval() { return interval; }
}
