/*
 * Stand-in for AMap's PoiOverlay (a plain stand-in of a map renderer, written from the app's
 * calls): puts the places a search found on the map as markers (title the name, snippet the
 * address) and moves the camera to show them all.
 */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiOverlay {

    private final AMap map;
    private final List<PoiItem> pois;

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            map.addMarker(new MarkerOptions().position(position(poi)).title(poi.getTitle()).snippet(poi.getSnippet()));
        }
    }

    public void zoomToSpan() {
        double south = 90, west = 180, north = -90, east = -180;
        for (PoiItem poi : pois) {
            LatLng point = position(poi);
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        // With no places, the corners keep their starting extremes and the camera still moves.
        // AMap's PoiOverlay skips the move when the list is empty.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), 5));
    }

    private static LatLng position(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
