// Stand-in for the AMap map SDK (a renderer): keeps the markers, lines and camera it is given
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

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 3);
    private OnCameraChangeListener cameraListener;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private int myLocationType = 1;

    AMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) { mapType = type; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setMyLocationType(int type) { myLocationType = type; }
    public UiSettings getUiSettings() { return uiSettings; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines);
        polylines.add(line);
        return line;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void clear(boolean keepMyLocation) {
        clear();
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /** Centres on the box and picks the largest zoom (3..19) at which it fits the view, less padding. */
    public void moveCamera(CameraUpdate update) {
        LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        double px = Math.max(1, Math.min(view.getWidth(), view.getHeight()) - 2 * update.padding);
        double zoom = span <= 0 ? 19 : Math.log(px * 360 / (256 * span)) / Math.log(2);
        camera = new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2),
                (float) Math.max(3, Math.min(19, zoom)));
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }
}
