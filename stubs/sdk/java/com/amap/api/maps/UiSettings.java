// Stand-in for the AMap map SDK: the map's control switches (nothing is drawn, so none has an effect).
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
