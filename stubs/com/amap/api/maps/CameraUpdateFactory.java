/*
 * Stand-in for AMap's CameraUpdateFactory (a plain stand-in of a map renderer, written from the
 * app's calls): zoom in and out by one level, zoom to a level, move to a point, and fit bounds
 * (the last for the stand-in's PoiOverlay). Zoom stays within 3 to 20.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, Projection projection) {
                return new CameraPosition(camera.target, clamp(camera.zoom + amount));
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, Projection projection) {
                return new CameraPosition(camera.target, clamp(zoom));
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, Projection projection) {
                return new CameraPosition(target, camera.zoom);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the view less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, Projection projection) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double zoom = Math.min(log2((projection.width - 2 * padding) / (east - west)),
                        log2((projection.height - 2 * padding) / (south - north)));
                return new CameraPosition(Projection.fromWorld((west + east) / 2, (north + south) / 2),
                        clamp((float) zoom));
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, zoom));
    }
}
