/*
 * Stand-in for the old Urban Airship push library (com.urbanairship), which is not published in
 * any package registry. It assigns this device a push id and keeps it; a push is delivered by the
 * host as a broadcast to the receiver that the app registers.
 */
package com.urbanairship;

import android.util.Log;

/**
 * The push library's log.
 */
public class Logger {

    public static void info(String message) {
        Log.i("UrbanAirship", message);
    }
}
