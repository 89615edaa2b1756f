/*
 * Stand-in for the old Google Maps add-on library (com.google.android.maps), which is not
 * published in any package registry. It draws no tiles: it only keeps what the app gives it.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
