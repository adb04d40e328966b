// Stand-in for the AMap map SDK: a line placed on an AMap (nothing draws it, so removing it does nothing).
package com.amap.api.maps.model;

public class Polyline {
    public void remove() {
    }
}
