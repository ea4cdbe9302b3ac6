/*
 * Stand-in for AMap's Marker (a plain stand-in of a map renderer, written from the app's calls):
 * a marker on the map, made from its options, with a movable position and the app's object.
 */
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private final MarkerOptions options;
    private LatLng position;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Puts the marker at that point of the map view, as the camera stands now. */
    public void setPositionByPixels(int x, int y) {
        // AMap's marker then stays fixed on the screen, but here the point becomes a lat/lng once,
        // so later camera moves shift it.
        position = map.getProjection().fromScreenLocation(new Point(x, y));
    }

    public String getTitle() {
        return options.getTitle();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    // The stand-in draws no marker and no info window.

    public void setRotateAngle(float angle) {
    }

    public void showInfoWindow() {
    }
}
