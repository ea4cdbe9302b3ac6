/*
 * Stand-in for AMap's BitmapDescriptor (a plain stand-in of a map renderer, written from the
 * app's calls): the bitmap of a marker's icon.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
