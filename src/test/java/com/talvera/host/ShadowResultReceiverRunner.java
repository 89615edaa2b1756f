package com.talvera.host;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * Host glue: lets the real ResultReceiver run, which hands a service's reply to the handler it
 * was made with (the main thread), where Robolectric's shadow calls it on the service's thread.
 */
@Implements(ResultReceiver.class)
public class ShadowResultReceiverRunner {
}
