/*
 * Shadows Geocoder so that name lookups are answered from a static table that place fills.
 * isPresent reports a geocoder, so the app uses its geocoding path. The table is never cleared and
 * lasts for the whole run.
 */
package com.talvera.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Host glue: the device's geocoder, answering the places a test gives it.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderRunner {

    private static final Map<String, Address> places = new HashMap<>();

    /**
     * Giving the same name again replaces the earlier place.
     */
    public static void place(String name, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.put(name, address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        // Only an exact name matches; any other name gives an empty list, and maxResults is
        // ignored.
        if (places.containsKey(locationName)) {
            found.add(places.get(locationName));
        }
        return found;
    }
}
