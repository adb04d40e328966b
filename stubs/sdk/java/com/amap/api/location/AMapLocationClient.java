// Stand-in for the AMap location SDK (a device): reports the position from manifest meta-data
// AMAP_STUB_LOCATION ("lat,lng") on the main looper, once or at the interval of its option.
package com.amap.api.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the AMap SDK, which reports an error when location permission is missing, this stub never
 * checks permissions; a missing or malformed AMAP_STUB_LOCATION gives error code 12 with the
 * exception text.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private AMapLocation locate() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String[] latLng = meta.getString("AMAP_STUB_LOCATION").split(",");
            return new AMapLocation(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()), 0, "success");
        } catch (Exception e) {
            return new AMapLocation(0, 0, 12, "no position: meta-data AMAP_STUB_LOCATION " + e);
        }
    }
}
