/*
 * Stand-in for the old Google Maps add-on library (com.google.android.maps), which is not
 * published in any package registry. It draws no tiles: it only keeps what the app gives it.
 */
package com.google.android.maps;

/**
 * A point in micro-degrees.
 */
public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
