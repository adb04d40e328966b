package com.beldetro.single.amap;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;

/**
 * 骑行路线查询: each call of getInstance makes a new task, so every caller (list row, detail
 * screen) gets its result through its own listener.
 */
public class RouteTask {

    private RouteSearch mRouteSearch;

    private RouteTask(Context context, RouteSearch.OnRouteSearchListener listener) {
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(listener);
    }

    public static RouteTask getInstance(Context context, RouteSearch.OnRouteSearchListener listener) {
        return new RouteTask(context, listener);
    }

    public void search(RouteSearch.FromAndTo fromAndTo) {
        mRouteSearch.calculateRideRouteAsyn(new RouteSearch.RideRouteQuery(fromAndTo));
    }

    public void search(LatLonPoint from, LatLonPoint to) {
        search(new RouteSearch.FromAndTo(from, to));
    }
}
