/*
 * Stand-in for AMap's AMap (a plain stand-in of a map renderer, written from the app's calls):
 * the camera (target and zoom), the markers on the map and the listeners. Camera moves happen at
 * once; the camera listener hears onCameraChange, then onCameraChangeFinish, later on the main
 * looper, as the renderer's would come.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition moved = update.apply(camera, getProjection());
        camera = moved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    /**
     * durationMs is ignored, and callback.onFinish runs at once, before the camera listener hears
     * the move. AMap's animateCamera animates over the duration and calls onFinish when the
     * animation ends.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The projection of the present camera over the map view (the screen's size until it is laid out). */
    public Projection getProjection() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            width = view.getResources().getDisplayMetrics().widthPixels;
            height = view.getResources().getDisplayMetrics().heightPixels;
        }
        return new Projection(camera, width, height);
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public synchronized void clear() {
        markers.clear();
    }

    /** The markers now on the map, in the order they were added. */
    public synchronized List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** What a tap on the marker does: the marker click listener hears it; true if it handled it. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No location layer is drawn: the app drops its own marker where it is located. */
    public void setMyLocationType(int type) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }
}
