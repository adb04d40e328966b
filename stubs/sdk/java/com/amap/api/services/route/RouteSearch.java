// Stand-in for the AMap route search SDK: a ride route is the great-circle distance between the
// two points, ridden at 15 km/h; the result reaches the listener on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;

public class RouteSearch {
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double RIDE_SPEED_MPS = 15000 / 3600.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() { return from; }
        public LatLonPoint getTo() { return to; }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom(), to = query.getFromAndTo().getTo();
        double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.getLatitude()))
                * Math.cos(Math.toRadians(to.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        // A straight-line length rather than the road path the AMap service returns; the cap at 1
        // keeps rounding from making asin NaN.
        double meters = 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
        // The time assumes 15 km/h: 1000 m gives 240 s.
        final RidePath path = new RidePath((float) meters, Math.round(meters / RIDE_SPEED_MPS));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The code is always success here; no search fails.
                    listener.onRideRouteSearched(new RideRouteResult(Collections.singletonList(path), from, to),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
