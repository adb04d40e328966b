// Stand-in for the AMap map SDK: the points and colour of a line (nothing draws it, so it keeps neither).
package com.amap.api.maps.model;

public class PolylineOptions {
    public PolylineOptions add(LatLng... more) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
