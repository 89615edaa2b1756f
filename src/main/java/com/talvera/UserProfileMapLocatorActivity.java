/*
 * Shows one user profile as a marker on a map and centres the map on it. onCreate clears any
 * overlays already on the map view, then reads the profile's name, specialties, location and
 * numeric type from the launching intent's extras. It picks a marker icon from that type and adds
 * the marker as its own overlay. When the application context holds a current device location, a
 * second overlay marks that position too. The camera then animates to the profile and zooms to
 * level 12, while the other lifecycle overrides only call through to the superclass.
 */
package com.talvera;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.map.utils.UserProfileCustomItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class UserProfileMapLocatorActivity extends MapActivity {
	private MapView mapView;

	private final String TAG = this.getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_map_view);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		List<Overlay> mapOverlays = mapView.getOverlays();

		// Removes overlays left from an earlier display and redraws the map at once, so old
		// markers do not show beside the new one.
		if (!mapOverlays.isEmpty()) {
			mapOverlays.clear();
			mapView.invalidate();
		}

		// The extras must carry the keys profileName, specialties, userProfileGeo and
		// userProfileType, which are read below.
		Bundle bundle = getIntent().getExtras();

		String profileName = bundle.getString("profileName");
		String specialties = bundle.getString("specialties");
		ParcelableGeoPoint userProfileGeo = bundle.getParcelable("userProfileGeo");
		// A missing type reads as 0, which matches no case in the switch, so the icon chosen at
		// the next step stays in use.
		Integer searchUserType = bundle.getInt("userProfileType", 0);

		// Default icon; types 8, 2 and 10 replace it, and type 4 selects this same drawable again.
		Drawable drawable = getResources().getDrawable(R.drawable.map_angel);
		Log.d(TAG, "searchUserType= " + searchUserType);
		switch (searchUserType) {
		case 8:
			drawable = getResources().getDrawable(R.drawable.map_entrepreneur);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.map_angel);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.map_consult);
			break;
		case 10:
			drawable = getResources().getDrawable(R.drawable.map_services);
			break;
		}
		// The profile marker gets its own overlay, separate from the one for the device position,
		// so each can use its own icon.
		UserProfileCustomItemizedOverlay itemizedOverlay = new UserProfileCustomItemizedOverlay(
				drawable, getParent());
		OverlayItem profileOverlayItem = new OverlayItem(
				userProfileGeo.getGeoPoint(), profileName, specialties);
		itemizedOverlay.addOverlay(profileOverlayItem);
		mapOverlays.add(itemizedOverlay);

		Location myLocation = TalveraApplicationContext
				.getTalveraApplicationContext().getMyLocation();

		if (null != myLocation) {
			// GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and truncated,
			// e.g. a latitude of 51.5074 becomes 51507400.
			GeoPoint myLocationGeoPoint = new GeoPoint(
					(int) (myLocation.getLatitude() * 1E6),
					(int) (myLocation.getLongitude() * 1E6));
			OverlayItem myLocationItem = new OverlayItem(myLocationGeoPoint,
					"MyLocation", "");
			Drawable myLocationDrawable = getResources().getDrawable(
					R.drawable.ic_maps_indicator_current_position);
			UserProfileCustomItemizedOverlay myLocationOverlay = new UserProfileCustomItemizedOverlay(
					myLocationDrawable, getParent());
			myLocationOverlay.addOverlay(myLocationItem);
			mapOverlays.add(myLocationOverlay);
		}

		// The camera centres on the profile, not on the device position, so the profile stays in
		// view even when the device is far away.
		MapController mapController = mapView.getController();
		mapController.animateTo(userProfileGeo.getGeoPoint());
		mapController.setZoom(12);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, and MapActivity requires subclasses to say so.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
