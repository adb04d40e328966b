// Stand-in for the AMap map SDK (a renderer): keeps the markers and camera it is given
// and tells its camera listener when the camera moves; it draws no tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0));
    private OnCameraChangeListener cameraListener;

    /**
     * These three map settings are ignored here; the AMap SDK changes the map's display with them.
     */
    public void setMapType(int type) { }
    public void setMyLocationEnabled(boolean enabled) { }
    public void setMyLocationType(int type) { }
    public UiSettings getUiSettings() { return uiSettings; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public void clear() {
        markers.clear();
    }

    public void clear(boolean keepMyLocation) {
        clear();
    }

    /**
     * Returns a copy of every marker added, not only those on screen as the AMap SDK does.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /** Centres the camera on the box. */
    public void moveCamera(CameraUpdate update) {
        LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
        camera = new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2));
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }
}
