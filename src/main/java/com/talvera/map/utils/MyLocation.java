/*
 * getLocation registers one listener with every enabled provider and posts a timeout on the main
 * looper. Whichever comes first, a fix from any provider or the timeout, calls deliver. deliver
 * cancels the timeout, removes the listener from all providers, and passes the location along with
 * the caller's bundle to the LocationResult.
 */
package com.talvera.map.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Asks the enabled location providers for one fix. The result is handed back exactly once, on
 * the main thread: the first fix, or after a timeout the best last known location, or null.
 */
public class MyLocation {

    /**
     * 20000 ms, that is 20 seconds of waiting before falling back to the last known locations.
     */
    private static final long TIMEOUT = 20000;
    private LocationManager locationManager;
    private LocationResult locationResult;
    private Bundle bundle;
    private boolean delivered;
    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever thread called
     * getLocation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        public void run() {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by its time: a fix stamped 5000 beats one stamped 3000.
                // Providers without a last fix are skipped, so best stays null when none has one.
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
            deliver(best);
        }
    };

    /**
     * Returns false, and calls nothing back, when no location provider is enabled.
     */
    public boolean getLocation(Context context, LocationResult result, Bundle bundle) {
        locationResult = result;
        this.bundle = bundle;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers.isEmpty()) {
            return false;
        }
        for (String provider : providers) {
            // A minimum time and distance of zero ask for updates as often as the provider gives
            // them; callbacks go to the main looper, like the timeout.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
        handler.postDelayed(timeout, TIMEOUT);
        return true;
    }

    /**
     * The delivered flag, checked under the lock, lets only the first call through; a later fix
     * from another provider, or a timeout racing a fix, returns at once.
     */
    private synchronized void deliver(Location location) {
        if (delivered) {
            return;
        }
        delivered = true;
        handler.removeCallbacks(timeout);
        // One call stops every provider, because the same listener was registered with each of
        // them.
        locationManager.removeUpdates(listener);
        locationResult.gotLocation(location, bundle);
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location, Bundle bundle);
    }
}
