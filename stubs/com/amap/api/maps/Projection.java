/*
 * Stand-in for AMap's Projection (a plain stand-in of a map renderer, written from the app's
 * calls): Web Mercator with 256-pixel tiles, the camera's target at the centre of a view of the
 * given size, so screen points and lat/lng convert both ways.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

    final int width;
    final int height;
    private final double scale;
    private final double centreX;
    private final double centreY;

    Projection(CameraPosition camera, int width, int height) {
        this.width = width;
        this.height = height;
        this.scale = Math.pow(2, camera.zoom);
        this.centreX = worldX(camera.target.longitude) * scale;
        this.centreY = worldY(camera.target.latitude) * scale;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng.longitude) * scale - centreX + width / 2.0),
                (int) Math.round(worldY(latLng.latitude) * scale - centreY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld((point.x - width / 2.0 + centreX) / scale, (point.y - height / 2.0 + centreY) / scale);
    }

    /** Pixels east of longitude -180 at zoom 0. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    /** Pixels south of the map's top edge at zoom 0. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256))));
        return new LatLng(latitude, x / 256 * 360 - 180);
    }
}
