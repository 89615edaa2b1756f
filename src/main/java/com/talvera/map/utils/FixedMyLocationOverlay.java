package com.talvera.map.utils;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The device's own position on the search map.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {

    public FixedMyLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }
}
