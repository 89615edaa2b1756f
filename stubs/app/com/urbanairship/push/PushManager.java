/*
 * Stand-in for the old Urban Airship push library (com.urbanairship), which is not published in
 * any package registry. It assigns this device a push id and keeps it; a push is delivered by the
 * host as a broadcast to the receiver that the app registers.
 */
package com.urbanairship.push;

import com.urbanairship.UAirship;

/**
 * Switches push on and holds the push preferences and the app's push receiver.
 */
public class PushManager {

    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    private static PushManager instance;
    private PushPreferences preferences;
    private Class<?> intentReceiver;

    public static PushManager shared() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public static void enablePush() {
        shared().getPreferences().setPushEnabled(true);
    }

    public PushPreferences getPreferences() {
        if (preferences == null) {
            preferences = new PushPreferences(UAirship.getApplication());
        }
        return preferences;
    }

    public void setIntentReceiver(Class<?> receiver) {
        intentReceiver = receiver;
    }
}
