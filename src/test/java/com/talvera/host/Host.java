package com.talvera.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: it runs the services the app starts and lets the
 * main thread deliver their replies.
 */
public final class Host {

    private static int startId;
    private static final List<IntentService> running = new ArrayList<>();

    private Host() {
    }

    /**
     * Runs every service started since the last call.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> service = (Class<? extends IntentService>) Class
                        .forName(intent.getComponent().getClassName());
                running.add(Robolectric.buildService(service, intent).create().startCommand(0, ++startId).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs started services and idles the main looper until the condition holds, for at most
     * ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * At the end of a test: lets the services still at work finish and deliver their replies, so
     * that none reaches the next test, and leaves the app.
     */
    public static void settle() {
        finishServices();
        App.end();
    }

    /** Lets the services still at work finish and deliver their replies. */
    public static void finishServices() {
        try {
            waitFor(() -> running.stream().allMatch(service -> shadowOf(service).getStopSelfId() > 0));
        } catch (AssertionError timedOut) {
            // a service that never ends is the test's own failure, already reported
        }
        running.clear();
    }
}
