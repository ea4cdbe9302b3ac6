/*
 * Stand-in for AMap's LatLng (a plain stand-in of a map renderer, written from the app's calls):
 * a point in degrees. toString is "lat/lng: (lat,lng)", which the app parses.
 */
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
