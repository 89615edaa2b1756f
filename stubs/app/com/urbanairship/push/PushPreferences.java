/*
 * Stand-in for the old Urban Airship push library (com.urbanairship), which is not published in
 * any package registry. It assigns this device a push id and keeps it; a push is delivered by the
 * host as a broadcast to the receiver that the app registers.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Whether push is on, and this device's push id, assigned once push is first enabled and kept.
 */
public class PushPreferences {

    private final SharedPreferences preferences;

    PushPreferences(Context context) {
        preferences = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    void setPushEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean("enabled", enabled);
        if (enabled && getPushId() == null) {
            editor.putString("apid", UUID.randomUUID().toString());
        }
        editor.commit();
    }

    public String getPushId() {
        return preferences.getString("apid", null);
    }
}
