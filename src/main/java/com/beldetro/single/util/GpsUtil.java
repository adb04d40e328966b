/*
 * Wraps one process-wide AMap location client that reports continuous fixes, with addresses, every
 * 2000 ms in battery-saving mode. Callers register GetPositionListenter objects and call
 * startLocal. Each fix with error code 0 goes to every non-null registered listener, and other
 * codes are only logged. stopLocal halts the client and also drops all listeners, so they must be
 * added again before the next start.
 */
package com.beldetro.single.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;

public class GpsUtil implements AMapLocationListener {

    public String TAG = GpsUtil.class.getSimpleName();
    private static GpsUtil instance;
    // 获取一次经纬度的间隔 时间
    public static final int TIME = 3 * 1000;

    private boolean isStarted = false;

    private ArrayList<GetPositionListenter> gpsListeners = new ArrayList<GetPositionListenter>();

    // 定位对象
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;// 定位参数

    /**
     * Keeps the application context rather than the passed one, so the singleton does not hold on
     * to an Activity; only the context from the first getInstance call is ever used.
     */
    private GpsUtil(Context context) {
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationOption = new AMapLocationClientOption();

        // 设置定位监听
        locationClient.setLocationListener(this);
        initParameter();
    }

    public static GpsUtil getInstance(Context con) {
        if (instance == null) {
            synchronized (GpsUtil.class) {
                if (instance == null) {
                    instance = new GpsUtil(con);
                }
            }
        }
        return instance;
    }

    // 设置定位参数
    private void initParameter() {
        // 设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        //是否单次定位
        locationOption.setOnceLocation(false);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);

    }

    // 开始定位
    private void startLocal(long intervalTime) {

        AppLog.d(TAG + " start location!");
        locationClient.startLocation();
    }

    public void startLocal() {
        AppLog.d(TAG + " location status: " + locationClient.isStarted());
        // The isStarted flag, not the client's own state, guards against starting twice; a second
        // call before stopLocal does nothing.
        if (!isStarted) {
            AppLog.d(TAG + " start location!");
            isStarted = true;
            startLocal(TIME);
        }

    }

    public void addPositionListener(GetPositionListenter gp) {
        // contains uses equals, so registering the same listener again leaves a single entry.
        if (!gpsListeners.contains(gp)) {
            gpsListeners.add(gp);
        }
    }

    // 停止定位
    public void stopLocal() {
        if (isStarted) {
            locationClient.stopLocation();
            isStarted = false;
        }
        // Clears the listeners even when location was never started.
        gpsListeners.clear();
    }

    /**
     * 删除位置监听
     */
    public boolean cancleListenerGps(GetPositionListenter listener) {
        // Returns false for null or an unregistered listener, otherwise the result of removing it.
        if (listener != null && gpsListeners.contains(listener)) {
            return gpsListeners.remove(listener);
        }
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {

        AppLog.e(TAG + "onLocationChanged code: "
                + location.getErrorCode());
        if (location.getErrorCode() == 0) {
            // gps数据 不为空时 获取
            AppLog.e(TAG + "map.getErrorCode() == 0");
            // Iterates over a copy, so a listener may add or remove listeners while being called
            // without breaking this loop.
            ArrayList<GetPositionListenter> listeners = new ArrayList<GetPositionListenter>(gpsListeners);
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) != null) {
                    AppLog.e(TAG + location + ":"
                            + location.toString());
                    listeners.get(i).getPostion(location);
                } else {
                    AppLog.e(TAG + "Please Implements GetPositionListenter");
                }
            }

        } else {
            AppLog.e(TAG + location.getErrorCode() + " "
                    + location.getErrorInfo());
        }

    }


    /**
     * 得到位置接口
     */
    public interface GetPositionListenter {
        /**
         * Called once for each successful fix, on every registered listener.
         */
        public void getPostion(AMapLocation amapLocation);
    }


}
