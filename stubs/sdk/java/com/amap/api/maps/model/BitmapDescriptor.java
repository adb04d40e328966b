// Stand-in for the AMap map SDK: a marker icon (nothing draws it, so it keeps nothing).
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
