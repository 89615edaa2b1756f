package com.talvera.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvera.HomeActivityGroup;
import com.talvera.MessageActivityGroup;
import com.talvera.MoreActivityGroup;
import com.talvera.MyContactsActivityGroup;
import com.talvera.SearchActivityGroup;
import com.talvera.TabGroupActivity;
import com.talvera.TalveraApplicationContext;
import com.talvera.TalveraTabViewActivity;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Drives the app as its user and its device would: starts it with a location fix, reads the
 * current screen of a tab, answers dialogs and opens the screens started outside the tabs.
 */
public final class App {

    public static final double LATITUDE = -33.87;
    public static final double LONGITUDE = 151.21;
    private static final AtomicInteger unique = new AtomicInteger();
    private static ActivityController<TalveraTabViewActivity> controller;
    private static boolean paused;

    private App() {
    }

    /** Starts the backend stand-in, once for the whole run. */
    public static void backend() {
        try {
            BackendServer.start(System.getProperty("stub.keystore"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the tab screen with a location fix. */
    public static TalveraTabViewActivity start() {
        return start(LATITUDE, LONGITUDE);
    }

    /** Starts the tab screen with a location fix at the given place, as in a new process. */
    public static TalveraTabViewActivity start(double latitude, double longitude) {
        return start(latitude, longitude, new Intent());
    }

    /** Starts the tab screen with the given intent, as the splash screen does. */
    public static TalveraTabViewActivity start(double latitude, double longitude, Intent intent) {
        backend();
        HomeActivityGroup.homeActivityGroup = null;
        MyContactsActivityGroup.myContactsActivityGroup = null;
        SearchActivityGroup.searchActivityGroup = null;
        MessageActivityGroup.messageActivityGroup = null;
        MoreActivityGroup.moreActivityGroup = null;
        Application application = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildActivity(TalveraTabViewActivity.class, intent).setup();
        paused = false;
        TalveraTabViewActivity tabs = controller.get();
        giveFix(latitude, longitude);
        Host.waitFor(() -> TalveraApplicationContext.getTalveraApplicationContext().getMyLocation() != null);
        return tabs;
    }

    /** The user leaves the app: the tab screen, and with it the screen shown, is paused. */
    public static void leave() {
        if (controller != null && !paused) {
            paused = true;
            controller.pause();
            Host.waitFor(() -> true);
        }
    }

    /** The user leaves the app and comes straight back, before any service has answered. */
    public static void leaveAndComeBackAtOnce() {
        controller.pause().resume();
    }

    /** Draws a list row as a device whose locale writes a decimal comma would. */
    public static View rowUnderCommaLocale(ListView list, int position) {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            return list.getAdapter().getView(position, null, list);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The user comes back to the app from another app's screen. */
    public static void comeBack() {
        paused = false;
        controller.resume();
        Host.waitFor(() -> true);
    }

    /** At the end of a test: the app is left for good. */
    static void end() {
        leave();
        controller = null;
    }

    public static void giveFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** A name no earlier test has used, since the stand-in keeps its state for the whole run. */
    public static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000 + unique.incrementAndGet();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T current(TabGroupActivity group, Class<T> type) {
        Activity current = group.getLocalActivityManager().getCurrentActivity();
        assertNotNull(current);
        return type.cast(current);
    }

    /** Waits for the screen a tab shows to be of the given type. */
    public static <T extends Activity> T waitForScreen(Supplier<? extends TabGroupActivity> group, Class<T> type) {
        Host.waitFor(() -> group.get() != null
                && type.isInstance(group.get().getLocalActivityManager().getCurrentActivity()));
        return current(group.get(), type);
    }

    /** Waits for a shown alert whose message holds the text; the newest such alert. */
    public static AlertDialog waitForAlert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        Host.waitFor(() -> {
            List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                        && message((AlertDialog) shown.get(i)).contains(text)) {
                    found[0] = (AlertDialog) shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static String message(AlertDialog dialog) {
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.waitFor(() -> true);
    }

    /** Closes every dialog shown so far, as the user would before going on. */
    public static void dismissDialogs() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** Opens the screen the app last started outside the tabs. */
    public static <T extends Activity> T openStarted(Class<T> type) {
        return openStartedController(type).get();
    }

    /** Opens the screen the app last started outside the tabs; its controller pauses and resumes it. */
    public static <T extends Activity> ActivityController<T> openStartedController(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no " + type.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** No progress dialog is left on screen. */
    public static boolean noProgressShown() {
        return ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof android.app.ProgressDialog && dialog.isShowing());
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
