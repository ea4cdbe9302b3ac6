/*
 * Stand-in for AMap's LatLonPoint (a plain stand-in of a map cloud, written from the app's calls):
 * where a place found by a search lies, in degrees.
 */
package com.amap.api.services.core;

public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
