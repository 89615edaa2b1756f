/*
 * Robolectric tests for finding other users and service providers: category and advanced searches,
 * the search-tab map, searching by a geocoded place, switching between list and map views, and
 * opening a profile, with or without logging in first. Most tests sign users up at coordinates
 * from area(), so only the users that test created sit around the start point, at set offsets.
 * categorySearch and searchTab move between tabs and wait on
 * SearchActivityGroup.searchActivityGroup. names and markerTitles turn list adapters and map
 * overlays into plain strings for the assertions. Host.settle runs after every test.
 */
package com.talvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;
import com.talvera.host.Accounts;
import com.talvera.host.App;
import com.talvera.host.Host;
import com.talvera.host.ShadowGeocoderRunner;
import com.talvera.map.utils.CustomItemizedOverlay;
import com.talvera.map.utils.UserProfileCustomItemizedOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @After
    public void settle() {
        Host.settle();
    }

    /**
     * Counter read and increased only by area().
     */
    private static int areas;

    /** A place of its own for each test, so that the users it signs up are the nearest. */
    private static double[] area() {
        // The counter is increased before use, so the first call returns {11, 41} and the second
        // {12, 42}. Successive areas are one degree apart in both coordinates.
        areas++;
        return new double[] { 10 + areas, 40 + areas };
    }

    /**
     * Each adapter item is a Map, and only its first value is read. That value must be a
     * UserProfile or a PackageDTO, otherwise the cast fails, and an empty map throws.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = ((Map<?, ?>) adapter.getItem(i)).values().iterator().next();
            names.add(item instanceof UserProfile ? ((UserProfile) item).getName() : ((PackageDTO) item).getName());
        }
        return names;
    }

    /**
     * Goes to the home tab and presses a category button. The search group's current activity is
     * recorded first (null if the group does not exist yet), and the wait lasts until a different
     * instance is current, so an earlier result list is never returned by mistake.
     */
    private static SearchResultListActivity categorySearch(TalveraTabViewActivity tabs, int buttonId) {
        tabs.getTabWidget().getChildAt(0).performClick();
        HomeActivity home = App.current(HomeActivityGroup.homeActivityGroup, HomeActivity.class);
        Object before = SearchActivityGroup.searchActivityGroup == null ? null
                : SearchActivityGroup.searchActivityGroup.getLocalActivityManager().getCurrentActivity();
        home.findViewById(buttonId).performClick();
        Host.waitFor(() -> SearchActivityGroup.searchActivityGroup != null
                && SearchActivityGroup.searchActivityGroup.getLocalActivityManager().getCurrentActivity() != before);
        return App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, SearchResultListActivity.class);
    }

    /**
     * Only CustomItemizedOverlay overlays are read. Each marker becomes "title/snippet", for
     * example "Gil Consult/Consultancy".
     */
    private static List<String> markerTitles(MapView map) {
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof CustomItemizedOverlay) {
                CustomItemizedOverlay<?> markers = (CustomItemizedOverlay<?>) overlay;
                for (int i = 0; i < markers.size(); i++) {
                    titles.add(markers.getItem(i).getTitle() + "/" + markers.getItem(i).getSnippet());
                }
            }
        }
        return titles;
    }

    private static SearchActivity searchTab(TalveraTabViewActivity tabs) {
        tabs.getTabWidget().getChildAt(2).performClick();
        SearchActivity search = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, SearchActivity.class);
        MapView map = (MapView) search.findViewById(R.id.mapview);
        // Returns only after at least one marker is on the map, then lets Host finish any running
        // services.
        Host.waitFor(() -> !markerTitles(map).isEmpty());
        Host.finishServices();
        return search;
    }

    private static void waitForProgressToClose() {
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categorySearchListsThatTypeNearestFirstAndServicesListProviders() {
        double[] p = area();
        // Ann is 0.01 and Abe 0.05 degrees of latitude away. Cal is nearer than both but was
        // signed up with type 2, while the others have type 4, and the angel list must leave Cal
        // out.
        Accounts.signUp("Ann Near", 4, p[0] + 0.01, p[1], "Finance");
        Accounts.signUp("Abe Far", 4, p[0] + 0.05, p[1], "Finance");
        Accounts.signUp("Cal Consult", 2, p[0] + 0.005, p[1], "Legal");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);

        SearchResultListActivity list = categorySearch(tabs, R.id.angel_button);
        assertEquals("search", tabs.getTabHost().getCurrentTabTag());
        List<String> names = names(list.getListAdapter());
        assertEquals("Ann Near", names.get(0));
        assertEquals("Abe Far", names.get(1));
        assertFalse(names.contains("Cal Consult"));
        View row = App.rowUnderCommaLocale(list.getListView(), 0);
        // 0.01 degree of latitude is about 1.112 km, which shows as "1.11 Km". The row is rendered
        // under a comma decimal locale, yet the expected text still uses a dot.
        assertEquals("1.11 Km", ((TextView) row.findViewById(R.id.distance_txt)).getText().toString().trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_angel).getVisibility());

        SearchResultListActivity providers = categorySearch(tabs, R.id.technical_button);
        // These providers are not signed up here, so they come from the backend's own data.
        assertTrue(names(providers.getListAdapter()).containsAll(List.of("Harbour Legal", "Ledger Accounting", "Pixel Studio")));
        View provider = App.rowUnderCommaLocale(providers.getListView(), 0);
        // The distance text must be whole or decimal digits followed by " Km".
        assertTrue(((TextView) provider.findViewById(R.id.distance_txt)).getText().toString().matches("\\d+(\\.\\d+)? Km"));
    }

    @Test
    public void advancedSearchFiltersBySkillAndCategory() {
        double[] p = area();
        // Dee has type 8 and the Software skill. Eli has type 8 but not Software, and Fay has
        // Software but type 4. With the Software skill and spinner position 2 chosen, only Dee is
        // left.
        Accounts.signUp("Dee Builder", 8, p[0], p[1] + 0.01, "Software, Design");
        Accounts.signUp("Eli Banker", 8, p[0], p[1] + 0.01, "Finance");
        Accounts.signUp("Fay Angel", 4, p[0], p[1] + 0.01, "Software");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        HomeActivity home = App.current(HomeActivityGroup.homeActivityGroup, HomeActivity.class);
        home.findViewById(R.id.search_button).performClick();
        AdvancedSearchActivity advanced = App.waitForScreen(() -> HomeActivityGroup.homeActivityGroup, AdvancedSearchActivity.class);
        // Waits until the latest dialog is no longer showing, so the skills dialog opened next
        // becomes the latest one.
        waitForProgressToClose();

        advanced.findViewById(R.id.selected_skills).performClick();
        AlertDialog skills = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> offered = List.of(shadowOf(skills).getItems());
        assertEquals(6, offered.size());
        shadowOf(skills).clickOnItem(offered.indexOf("Software"));
        App.press(skills, DialogInterface.BUTTON_POSITIVE);
        // The chosen skills are shown comma-terminated, so picking one skill gives "Software,".
        assertEquals("Software,", App.text(advanced, R.id.selected_skills).trim());
        ((Spinner) advanced.findViewById(R.id.spinner1)).setSelection(2);
        Host.waitFor(() -> true);

        advanced.findViewById(R.id.advanced_search_btn).performClick();
        SearchResultListActivity list = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, SearchResultListActivity.class);
        List<String> names = names(list.getListAdapter());
        assertEquals("Dee Builder", names.get(0));
        assertFalse(names.contains("Eli Banker"));
        assertFalse(names.contains("Fay Angel"));
    }

    @Test
    public void searchTabMapsTheUsersNearMeByType() {
        double[] p = area();
        Accounts.signUp("Gil Consult", 2, p[0] + 0.01, p[1], "Legal");
        Accounts.signUp("Hana Angel", 4, p[0] + 0.02, p[1], "Finance");
        Accounts.signUp("Ivo Founder", 8, p[0] + 0.03, p[1], "Software");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        // the user leaves and comes back before the first search answers: no progress left behind
        tabs.getTabWidget().getChildAt(2).performClick();
        App.leaveAndComeBackAtOnce();
        SearchActivity search = searchTab(tabs);
        assertTrue(App.noProgressShown());
        MapView map = (MapView) search.findViewById(R.id.mapview);
        // The map must hold exactly three overlays. containsAll still allows markers beyond the
        // three users signed up here.
        assertEquals(3, map.getOverlays().size());
        List<String> titles = markerTitles(map);
        assertTrue(titles.containsAll(List.of("Gil Consult/Consultancy", "Hana Angel/Angel", "Ivo Founder/Entrepreneur")));
        // Latitude in microdegrees, cut down by the int cast. For the first area, 11.0 gives
        // 11000000.
        assertEquals((int) (p[0] * 1E6), map.getMapCenter().getLatitudeE6());
    }

    @Test
    public void searchByPlaceMarksThePlaceAndTheUsersNearIt() {
        double[] p = area();
        double[] q = area();
        // q is a different area from p, so Jo can only appear through the place search, not
        // through the start location.
        ShadowGeocoderRunner.place("Lakeside", q[0], q[1]);
        Accounts.signUp("Jo Lakeside", 8, q[0] + 0.01, q[1], "Design");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        SearchActivity search = searchTab(tabs);
        MapView map = (MapView) search.findViewById(R.id.mapview);

        search.findViewById(R.id.searchByAddressBtn).performClick();
        // Searching with an empty location field first shows the empty-location error alert.
        App.press(App.waitForAlert(tabs.getString(R.string.error_msg_emty_search_location)), DialogInterface.BUTTON_POSITIVE);

        App.type(search, R.id.searchLocation, "Lakeside");
        search.findViewById(R.id.searchByAddressBtn).performClick();
        // Waits until overlay 0 is the place marker, which must sit at the geocoded point with the
        // map centred on it.
        Host.waitFor(() -> map.getOverlays().get(0) instanceof UserProfileCustomItemizedOverlay);
        GeoPoint marked = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint();
        assertEquals((int) (q[0] * 1E6), marked.getLatitudeE6());
        assertEquals((int) (q[0] * 1E6), map.getMapCenter().getLatitudeE6());
        assertTrue(markerTitles(map).contains("Jo Lakeside/Entrepreneur"));
    }

    @Test
    public void resultsShowAsListAndAsMap() {
        double[] p = area();
        Accounts.signUp("Kim Founder", 8, p[0] + 0.01, p[1], "Design");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        searchTab(tabs);
        SearchResultListActivity list = categorySearch(tabs, R.id.creative_button);
        assertEquals("Kim Founder", names(list.getListAdapter()).get(0));
        // Running services are finished before the map button is pressed.
        Host.finishServices();

        list.findViewById(R.id.map_btn).performClick();
        SearchResultMapActivity resultMap = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, SearchResultMapActivity.class);
        assertTrue(markerTitles((MapView) resultMap.findViewById(R.id.mapview_user_search)).contains("Kim Founder/Entrepreneur"));

        resultMap.findViewById(R.id.list_btn).performClick();
        List<View> history = SearchActivityGroup.searchActivityGroup.getHistory();
        // Pressing the list button must bring back the same list screen: the last view in the
        // group's history is that list's decor view.
        assertEquals(list.getWindow().getDecorView(), history.get(history.size() - 1));
    }

    @Test
    public void aResultRowOrMarkerOpensTheProfileAfterLogin() {
        double[] p = area();
        Accounts.signUp("Lea Angel", 4, p[0] + 0.01, p[1], "Finance");
        String me = Accounts.signUp("Max Viewer", 8, 0, 0, "Design");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        SearchResultListActivity list = categorySearch(tabs, R.id.angel_button);
        // Clicking a row while logged out must first show the authentication alert. Pressing its
        // positive button opens LoginActivity in the search group.
        list.getListView().performItemClick(null, 0, 0);
        App.press(App.waitForAlert(tabs.getString(R.string.authentication_requierd_msg)), DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, LoginActivity.class);
        App.type(login, R.id.Username, me);
        App.type(login, R.id.Password, "secret1");
        login.onLoginButtonClick(null);

        // After logging in, the app goes straight to the profile of the row that was clicked.
        UserProfileActivity profile = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, UserProfileActivity.class);
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Lea Angel"));
        assertEquals("Finance", App.text(profile, R.id.specialities));
        assertEquals("golf", App.text(profile, R.id.interests));
        assertEquals("Australia", App.text(profile, R.id.countryTextView));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageView4).getVisibility());

        SearchResultListActivity again = categorySearch(tabs, R.id.angel_button);
        Host.finishServices();
        again.findViewById(R.id.map_btn).performClick();
        SearchResultMapActivity resultMap = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, SearchResultMapActivity.class);
        MapView map = (MapView) resultMap.findViewById(R.id.mapview_user_search);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof CustomItemizedOverlay) {
                ((CustomItemizedOverlay<?>) overlay).onTap(new GeoPoint((int) ((p[0] + 0.01) * 1E6), (int) (p[1] * 1E6)), map);
            }
        }
        UserProfileActivity tapped = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, UserProfileActivity.class);
        // A marker tap must open a new profile screen, not reuse the one from the list.
        assertTrue(tapped != profile);
        Host.waitFor(() -> App.text(tapped, R.id.profileName).equals("Lea Angel"));
    }

    @Test
    public void aMarkerTappedWhileLoggedOutAsksForTheLoginFirst() {
        double[] p = area();
        String wes = Accounts.signUp("Wes Angel", 4, p[0] + 0.01, p[1], "Finance");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        MapView map = (MapView) searchTab(tabs).findViewById(R.id.mapview);
        for (Overlay overlay : map.getOverlays()) {
            ((CustomItemizedOverlay<?>) overlay).onTap(new GeoPoint((int) ((p[0] + 0.01) * 1E6), (int) (p[1] * 1E6)), map);
        }
        LoginActivity login = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, LoginActivity.class);
        // The login intent carries what is needed to return afterwards: the tapped user's id, tab
        // 2 (the search tab) and Wes's user type 4.
        assertEquals(Accounts.id(wes), login.getIntent().getStringExtra("userProfileId"));
        assertEquals(2, login.getIntent().getIntExtra("redirectTabId", 0));
        assertEquals(4, login.getIntent().getIntExtra("searchUserType", 0));
    }

    /**
     * Expects the user to be logged in already, since no login prompt is handled. The name must be
     * in the list, because indexOf gives -1 for a missing name.
     */
    private static UserProfileActivity openAsLoggedIn(TalveraTabViewActivity tabs, int buttonId, String name) {
        SearchResultListActivity list = categorySearch(tabs, buttonId);
        list.getListView().performItemClick(null, names(list.getListAdapter()).indexOf(name), 0);
        UserProfileActivity profile = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, UserProfileActivity.class);
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals(name));
        return profile;
    }

    @Test
    public void aServiceProviderProfileCallsVisitsAndListsPackages() {
        String me = Accounts.signUp("Nia Buyer", 8, 0, 0, "Design");
        // Fixed coordinates are used because the providers come from backend data, not from
        // area().
        TalveraTabViewActivity tabs = App.start(-33.86, 151.20);
        Accounts.logIn(tabs, me, "secret1");
        UserProfileActivity provider = openAsLoggedIn(tabs, R.id.technical_button, "Harbour Legal");
        // Contact details are "Tel :" and the phone number, a line break, then the website.
        assertEquals("Tel :0290000001\nhttp://harbour-legal.example", App.text(provider, R.id.contactsDetails));
        assertEquals("Company law for start-ups", App.text(provider, R.id.description));
        // Each service is shown with a leading "." and a trailing line break.
        assertEquals(".Incorporation\n.Contracts\n.IP\n", App.text(provider, R.id.servicesList));
        assertEquals(View.VISIBLE, provider.findViewById(R.id.imageView1).getVisibility());

        provider.findViewById(R.id.call_btn).performClick();
        // The call button dials the same number as a tel: URI, and the visit button views the
        // website URL.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0290000001", call.getDataString());
        provider.findViewById(R.id.visit_btn).performClick();
        Intent visit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("http://harbour-legal.example", visit.getDataString());

        provider.findViewById(R.id.package_btn).performClick();
        // The package dialog fills in later, so the wait is for a dialog that actually holds
        // package_one_text.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.package_one_text) != null);
        Dialog packages = ShadowDialog.getLatestDialog();
        assertEquals("Incorporation", ((TextView) packages.findViewById(R.id.package_one_text)).getText().toString());
        assertEquals("Tax return", ((TextView) packages.findViewById(R.id.package_two_text)).getText().toString());
    }

    @Test
    public void aProfileLocationMapsTheProfileAndMe() {
        double[] p = area();
        Accounts.signUp("Ola Angel", 4, p[0] + 0.01, p[1], "Finance");
        String me = Accounts.signUp("Pat Viewer", 8, 0, 0, "Design");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        Accounts.logIn(tabs, me, "secret1");
        UserProfileActivity profile = openAsLoggedIn(tabs, R.id.angel_button, "Ola Angel");
        profile.findViewById(R.id.userMapLocation).performClick();
        UserProfileMapLocatorActivity locator = App.waitForScreen(() -> SearchActivityGroup.searchActivityGroup, UserProfileMapLocatorActivity.class);
        MapView map = (MapView) locator.findViewById(R.id.mapview);
        // Overlay 0 is the profile's marker at Ola's latitude, and overlay 1 holds the viewer's
        // own "MyLocation" marker.
        assertEquals(2, map.getOverlays().size());
        UserProfileCustomItemizedOverlay marker = (UserProfileCustomItemizedOverlay) map.getOverlays().get(0);
        GeoPoint point = marker.getItem(0).getPoint();
        assertEquals((int) ((p[0] + 0.01) * 1E6), point.getLatitudeE6());
        assertEquals("MyLocation", ((ItemizedOverlay<?>) map.getOverlays().get(1)).getItem(0).getTitle());

        // Tapping the marker's own point must be handled and show an alert titled with the user's
        // name.
        assertTrue(marker.onTap(point, map));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ola Angel", shadowOf(shown).getTitle().toString());
        assertEquals("Specalities: N/A", App.message(shown));
    }

    @Test
    public void addToFavouritesFromAProfile() throws Exception {
        double[] p = area();
        Accounts.signUp("Raf Angel", 4, p[0] + 0.01, p[1], "Finance");
        String me = Accounts.signUp("Sue Keeper", 8, 0, 0, "Design");
        TalveraTabViewActivity tabs = App.start(p[0], p[1]);
        Accounts.logIn(tabs, me, "secret1");
        UserProfileActivity profile = openAsLoggedIn(tabs, R.id.angel_button, "Raf Angel");
        profile.findViewById(R.id.fav_btn).performClick();
        App.waitForAlert("Favourite Addded");

        // Reads the favourites endpoint directly, sending the session token in
        // X-Authorization-Token, and checks that the raw body contains the quoted name.
        HttpURLConnection favourites = (HttpURLConnection) new URL("http://api.backend.example/favourites/0/20").openConnection();
        favourites.setRequestProperty("X-Authorization-Token",
                TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token());
        try (InputStream in = favourites.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"Raf Angel\""));
        }
        assertNotNull(profile);
    }
}
