/*
 * Stand-in for the old Google Maps add-on library (com.google.android.maps), which is not
 * published in any package registry. It draws no tiles: it only keeps what the app gives it.
 */
package com.google.android.maps;

/**
 * Moves the centre of a MapView and sets its zoom level.
 */
public class MapController {

    GeoPoint center;
    int zoom = 1;

    public void animateTo(GeoPoint point) {
        center = point;
    }

    public int setZoom(int zoomLevel) {
        zoom = Math.max(1, Math.min(21, zoomLevel));
        return zoom;
    }
}
