/*
 * Stand-in for AMap's CameraUpdate (a plain stand-in of a map renderer, written from the app's
 * calls): one change of the camera, made by CameraUpdateFactory and applied by AMap.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /** The camera after this change, from the camera before it and the projection over the view. */
    abstract CameraPosition apply(CameraPosition camera, Projection projection);
}
