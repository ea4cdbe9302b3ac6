/*
 * Stand-in for AMap's BitmapDescriptorFactory (a plain stand-in of a map renderer, written from
 * the app's calls): icons from a bitmap, and the default marker as a small square of the hue.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0F;

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[] {hue, 1, 1}));
        return new BitmapDescriptor(bitmap);
    }
}
