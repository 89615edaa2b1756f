/*
 * Checks rules the screens rely on without driving them: which JSON bodies count as a server
 * error, that MyLocation answers exactly once, with the first fix or with null after a timeout,
 * and that User, ChatMessage and ParcelableGeoPoint keep their fields through a Parcel.
 */
package com.talvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.talvera.dto.ChatMessage;
import com.talvera.dto.User;
import com.talvera.host.App;
import com.talvera.map.utils.MyLocation;
import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.server.response.TalveraBaseServerResponse;
import com.talvera.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the jobs rest on, beyond what a job's own path shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Test
    public void anErrorBodyIsTheServersErrorAndAnyOtherBodyIsNot() throws Exception {
        // A body with a top-level code is an error and keeps its message; a body keyed by an id,
        // or an empty one, has no "code" key, so the returned code stays null.
        TalveraBaseServerResponse error = CommonUtils.getInstance()
                .isServerResponseError(new JSONObject("{\"code\":500,\"message\":\"Invalid username or password\"}"));
        assertEquals(Integer.valueOf(500), error.getCode());
        assertEquals("Invalid username or password", error.getMessage());
        assertNull(CommonUtils.getInstance().isServerResponseError(new JSONObject("{\"42\":{\"name\":\"Ann\"}}")).getCode());
        assertNull(CommonUtils.getInstance().isServerResponseError(new JSONObject("{}")).getCode());
    }

    /**
     * Records every callback, so a second answer shows as a size of 2, and keeps the last bundle
     * passed back.
     */
    private static final class Results extends MyLocation.LocationResult {
        final List<Location> got = new ArrayList<>();
        Bundle bundle;

        @Override
        public void gotLocation(Location location, Bundle bundle) {
            got.add(location);
            this.bundle = bundle;
        }
    }

    @Test
    public void myLocationAnswersExactlyOnceWithTheFixOrAfterATimeoutWithNull() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With every provider off, getLocation returns false and no answer comes even after 30
        // seconds of main-looper time.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        Results none = new Results();
        assertFalse(new MyLocation().getLocation(context, none, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(none.got.isEmpty());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Results fixed = new Results();
        Bundle bundle = new Bundle();
        // With GPS on it returns true; of the two fixes only the first, latitude 1.5, is
        // delivered, and the bundle comes back as the same object, checked with == rather than
        // equals.
        assertTrue(new MyLocation().getLocation(context, fixed, bundle));
        App.giveFix(1.5, 2.5);
        App.giveFix(3.5, 4.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, fixed.got.size());
        assertEquals(1.5, fixed.got.get(0).getLatitude(), 1e-9);
        assertTrue(fixed.bundle == bundle);

        Results waited = new Results();
        // With no last known GPS fix and none given, nothing arrives after 19 seconds but one null
        // answer has arrived after 21, so the timeout falls between the two.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        assertTrue(new MyLocation().getLocation(context, waited, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(waited.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, waited.got.size());
        assertNull(waited.got.get(0));
    }

    /**
     * Writes the value, rewinds the parcel to position 0 so the creator reads from the start
     * instead of the end, then reads a copy and recycles the parcel.
     */
    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void whatTravelsInAnIntentComesBackWhole() {
        User user = new User();
        user.setUser_name("Ann");
        user.setUser_mobile("0400");
        user.setAddress_country_id("3");
        user.setLatitude(-33.9);
        user.setLongitude(151.2);
        User userCopy = throughParcel(user, User.CREATOR);
        assertEquals("Ann", userCopy.getUser_name());
        assertEquals("0400", userCopy.getUser_mobile());
        assertEquals("3", userCopy.getAddress_country_id());
        assertEquals(-33.9, userCopy.getLatitude(), 1e-9);
        assertEquals(151.2, userCopy.getLongitude(), 1e-9);
        // A field never set, the budget id, stays null in the copy.
        assertNull(userCopy.getBudgetId());

        // The nested last message, the online flag and the sender id set after parsing all survive
        // the round trip.
        ChatMessage message = new Gson().fromJson("{\"from\":\"7\",\"msg\":\"Hi\",\"time\":\"1700000000\",\"online\":true,"
                + "\"last_message\":{\"content\":\"Bye\",\"time\":\"1700000001\"}}", ChatMessage.class);
        message.setSenderUserProfileId("7");
        ChatMessage messageCopy = throughParcel(message, ChatMessage.CREATOR);
        assertEquals("Hi", messageCopy.getMsg());
        assertTrue(messageCopy.isOnline());
        assertEquals("Bye", messageCopy.getLast_message().getContent());
        assertEquals("1700000001", messageCopy.getLast_message().getTime());
        assertEquals("7", messageCopy.getSenderUserProfileId());

        // GeoPoint holds microdegrees: -33900000 is -33.9 degrees times one million.
        GeoPoint point = throughParcel(new ParcelableGeoPoint(new GeoPoint(-33900000, 151200000)), ParcelableGeoPoint.CREATOR).getGeoPoint();
        assertEquals(-33900000, point.getLatitudeE6());
        assertEquals(151200000, point.getLongitudeE6());
    }
}
