/*
 * Stand-in for AMap's MarkerOptions (a plain stand-in of a map renderer, written from the app's
 * calls): what a marker is made of, set fluently.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    // How the icon is drawn, dragged and animated: the stand-in draws nothing, so these only chain.

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The first icon, or null when none is set. */
    public BitmapDescriptor getIcon() {
        return icons == null || icons.isEmpty() ? null : icons.get(0);
    }
}
