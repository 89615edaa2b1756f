/*
 * Starts the app from the splash screen under Robolectric and checks the tab screen it leads to:
 * five tabs with home current, each tab group showing its root screen once visited, and a
 * simulated GPS fix stored on the application context.
 */
package com.talvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talvera.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void settle() {
        Host.settle();
    }

    /**
     * Splash, a touch, then the tab screen with its five tabs, each showing its first screen,
     * and the location fix of the start kept for later searches.
     */
    @Test
    public void startShowsTheFiveTabsAndKeepsTheLocationFix() {
        Application application = RuntimeEnvironment.getApplication();
        // The test application is the app's own context class, whose stored location is read
        // below.
        assertTrue(application instanceof TalveraApplicationContext);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // A touch at the origin moves on from the splash, which then finishes.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The one-element array carries the started intent out of the lambda, which may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        assertEquals(TalveraTabViewActivity.class.getName(), next[0].getComponent().getClassName());

        // The tab screen is built with the very intent the splash sent.
        TalveraTabViewActivity tabs = Robolectric.buildActivity(TalveraTabViewActivity.class, next[0]).setup().get();
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals("home", tabs.getTabHost().getCurrentTabTag());
        assertTrue(HomeActivityGroup.homeActivityGroup.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.87);
        fix.setLongitude(151.21);
        fix.setTime(System.currentTimeMillis());
        // Both time stamps are set to now, so the fix carries current times.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // Waits until the application context holds a location, then checks its longitude within
        // 1e-9.
        Host.waitFor(() -> TalveraApplicationContext.getTalveraApplicationContext().getMyLocation() != null);
        assertEquals(151.21, TalveraApplicationContext.getTalveraApplicationContext().getMyLocation().getLongitude(), 1e-9);

        String[] tags = { "home", "myContacts", "search", "messages", "more" };
        Class<?>[] roots = { HomeActivity.class, MyContactsActivity.class, SearchActivity.class,
                MessageHistroryActivity.class, MoreActivity.class };
        // Index 0, home, was checked above, so the loop starts at 1; tags and roots line up by
        // index, and each group is looked up by its tag.
        for (int i = 1; i < 5; i++) {
            tabs.getTabWidget().getChildAt(i).performClick();
            Host.waitFor(() -> true);
            assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
            TabGroupActivity group = (TabGroupActivity) tabs.getLocalActivityManager().getActivity(tags[i]);
            assertNotNull(group);
            assertTrue(roots[i].isInstance(group.getLocalActivityManager().getCurrentActivity()));
        }
        // Each tab group's static field is set once its tab has been opened.
        assertNotNull(MyContactsActivityGroup.myContactsActivityGroup);
        assertNotNull(SearchActivityGroup.searchActivityGroup);
        assertNotNull(MessageActivityGroup.messageActivityGroup);
        assertNotNull(MoreActivityGroup.moreActivityGroup);
    }
}
