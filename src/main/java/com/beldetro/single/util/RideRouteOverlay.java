/*
 * Draws a ride on an AMap. addToMap places a marker at each end point and a line between them.
 * removeFromMap takes those three map objects off again. Only the map and the two end points are
 * kept, and addToMap must run before removeFromMap has anything to remove.
 */
package com.beldetro.single.util;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;

/**
 * 骑行路线图层: start and end markers and the line between them on the given map (the path's
 * length and time are shown by the caller).
 */
public class RideRouteOverlay {

    private AMap mAMap;
    private LatLonPoint mStart;
    private LatLonPoint mEnd;
    private Marker mStartMarker;
    private Marker mEndMarker;
    private Polyline mPolyline;

    public RideRouteOverlay(Context context, AMap amap, RidePath path, LatLonPoint start, LatLonPoint end) {
        mAMap = amap;
        mStart = start;
        mEnd = end;
    }

    public void addToMap() {
        mStartMarker = mAMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(mStart)));
        mEndMarker = mAMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(mEnd)));
        // The line joins only the two end points, so it is drawn straight between start and end.
        mPolyline = mAMap.addPolyline(new PolylineOptions().color(Color.parseColor("#537edc"))
                .add(AMapUtil.convertToLatLng(mStart), AMapUtil.convertToLatLng(mEnd)));
    }

    public void removeFromMap() {
        // addToMap sets all three objects together, so checking the start marker stands for all of
        // them.
        if (mStartMarker != null) {
            mStartMarker.remove();
            mEndMarker.remove();
            mPolyline.remove();
        }
    }
}
