/*
 * Stand-in for the old Urban Airship push library (com.urbanairship), which is not published in
 * any package registry. It assigns this device a push id and keeps it; a push is delivered by the
 * host as a broadcast to the receiver that the app registers.
 */
package com.urbanairship;

import android.app.Application;

/**
 * Entry point of the push library.
 */
public class UAirship {

    private static Application application;

    public static void takeOff(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
