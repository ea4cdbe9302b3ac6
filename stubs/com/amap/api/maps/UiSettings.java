/*
 * Stand-in for AMap's UiSettings (a plain stand-in of a map renderer, written from the app's
 * calls): the map's own controls, which the stand-in does not draw.
 */
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
