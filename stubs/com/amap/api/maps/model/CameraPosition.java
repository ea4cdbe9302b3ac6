/*
 * Stand-in for AMap's CameraPosition (a plain stand-in of a map renderer, written from the app's
 * calls): where the camera looks and its zoom level.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
