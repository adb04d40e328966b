// Stand-in for the AMap map SDK: where the map camera looks.
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + "}";
    }
}
