/*
 * Shows search results as marker overlays on a MapView, using result lists held by the application
 * context and flags passed in the launching intent's extras. onCreate first clears existing
 * overlays. It then adds one marker, either for the device's current location or for the searched
 * location. After that it adds one or more result overlays built by displayReceivedResults. The
 * search type decides how results are split: type 0 yields three overlays, one per profile type 2,
 * 4 and 8; type 3 yields one overlay of packages whose type is 10; any other type passes the whole
 * user list unfiltered. displayReceivedResults picks the icon and label from the type and turns
 * each result map's first entry into a map item.
 */
package com.talvera;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;
import com.talvera.map.utils.CustomItemizedOverlay;
import com.talvera.map.utils.CustomOverlayItem;
import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.map.utils.UserProfileCustomItemizedOverlay;
import com.talvera.utils.CommonUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultMapActivity extends MapActivity {
	private final String TAG = this.getClass().getSimpleName();

	List<Overlay> mapOverlays;
	MapView mapView;
	/**
	 * Holds only the overlay most recently built by displayReceivedResults, because each call
	 * replaces it.
	 */
	CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay;

	/**
	 * Each map is one search hit, keyed by profile id; only its first key and first value are
	 * read.
	 */
	private ArrayList<Map<String, UserProfile>> userSearchResultList;
	private ArrayList<Map<String, PackageDTO>> serviceSearchResultList;

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, which is the answer MapActivity requires here.
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		setContentView(R.layout.user_search_result_map_view);
		mapView = (MapView) findViewById(R.id.mapview_user_search);
		mapView.setBuiltInZoomControls(true);
		mapOverlays = mapView.getOverlays();
		// The overlay list belongs to the MapView, so clearing it drops markers left from an
		// earlier creation before new ones are added.
		if(!mapOverlays.isEmpty()){
			mapOverlays.clear();
			mapView.invalidate();
		}
		
		//checking if current location is my location or search location
		Bundle bundle = this.getIntent().getExtras();							
		// Bundle.getInt returns 0 when the key is absent, which sends a missing type down the
		// three-overlay path below.
		Integer searchUserType = bundle.getInt("searchUserType");
		final boolean isSearchForMyLocation = bundle.getBoolean("isSearchForMyLocation"); 		
		Log.d(TAG, "isSearchForMyLocation:"+isSearchForMyLocation);
		Log.d(TAG, "mapOverlays.isEmpty():"+mapOverlays.isEmpty());
		if(!mapOverlays.isEmpty()){
			mapOverlays.clear();
			mapView.invalidate();
		}
		if(isSearchForMyLocation){
			//show my current location
			Location myLoc = TalveraApplicationContext.getTalveraApplicationContext().getMyLocation();
			if(myLoc!=null){
				// Degrees are converted to integer microdegrees, e.g. latitude 12.345678 becomes
				// 12345678; with no known location no marker is added.
				GeoPoint geoPoint = new GeoPoint((int)(myLoc.getLatitude()*1E6),(int)(myLoc.getLongitude()*1E6));
				OverlayItem overlayitem = new OverlayItem(geoPoint, "MyLocation", "");
				Drawable mydrawable = this.getResources().getDrawable(R.drawable.ic_maps_indicator_current_position);
				// getParent() supplies the activity this one is embedded in, or null when it is
				// not embedded.
				UserProfileCustomItemizedOverlay itemizedOverlay = new UserProfileCustomItemizedOverlay(mydrawable, getParent());
				itemizedOverlay.addOverlay(overlayitem);
				mapOverlays.add(itemizedOverlay);
			}
		}else{
			//show searched location for user with marker
			ParcelableGeoPoint searchOnGeoPoint = bundle.getParcelable("searchLocationGeoPoint");						
			// The searched point arrives as a parcelable extra; the map is then animated to it at
			// zoom level 12.
			OverlayItem overlayitem = new OverlayItem(searchOnGeoPoint.getGeoPoint(), "","");
			Drawable drawable = this.getResources().getDrawable(R.drawable.search_location_marker);		
			UserProfileCustomItemizedOverlay itemizedOverlay = new UserProfileCustomItemizedOverlay(drawable, getParent());
			itemizedOverlay.addOverlay(overlayitem);
			mapOverlays.add(itemizedOverlay);
	
			MapController mc = mapView.getController();
			mc.animateTo(searchOnGeoPoint.getGeoPoint());
			mc.setZoom(12);
		}
		
		userSearchResultList = TalveraApplicationContext.getTalveraApplicationContext().getSearchResult();
		serviceSearchResultList = TalveraApplicationContext.getTalveraApplicationContext().getPackageSearchResult();
		
		Log.d(TAG,"searchUserType="+searchUserType);

		
		// Type 0 shows all user kinds: each of types 2, 4 and 8 gets its own overlay, so each kind
		// is drawn with its own icon.
		if(searchUserType == 0){
			int[] userType = {
					2,
					4,
					8
			};
			ArrayList<Map<String, UserProfile>> filterUserList = new ArrayList<Map<String, UserProfile>>();
			for(int i=0; i< userType.length;i++){
				// The same filter list is reused for each pass; clearing it is safe because
				// displayReceivedResults has already copied its entries into map items before the
				// next pass.
				filterUserList.clear();
				for(Map<String, UserProfile> data : userSearchResultList){
					if(data == null || data.isEmpty()){
						continue;
					}
					ArrayList<UserProfile> userProfileList = new ArrayList<UserProfile>(data.values());
					// Only the first profile in each map decides whether the whole entry matches
					// the current type.
					if(userProfileList !=null && !userProfileList.isEmpty() &&
							userProfileList.get(0).getType() == userType[i]){
						filterUserList.add(data);
					}
				}
				Log.d(TAG, "filterUserList.size= "+filterUserList.size());
				mapOverlays.add(displayReceivedResults(filterUserList, null, userType[i]));
			}			
		}else if(searchUserType == 3){	
			// Packages of type 10 are filtered, but the overlay is built with type 3 so it gets
			// the services icon and label.
			int[] userType = {
					10
			};
			ArrayList<Map<String, PackageDTO>> filterServiceList = new ArrayList<Map<String, PackageDTO>>();
			
			for(int i=0; i< userType.length;i++){
				filterServiceList.clear();
				for(Map<String, PackageDTO> data : serviceSearchResultList){
					if(data == null || data.isEmpty()){
						continue;
					}
					ArrayList<PackageDTO> packageProfileList = new ArrayList<PackageDTO>(data.values());
					if(packageProfileList !=null && !packageProfileList.isEmpty() &&
							packageProfileList.get(0).getType() == userType[i]){
						filterServiceList.add(data);
					}
				}
				Log.d(TAG, "filterServiceList.size= "+filterServiceList.size());
				mapOverlays.add(displayReceivedResults(null,filterServiceList, 3));
			}
		} else{
			// Any other type draws every user result unfiltered, with the icon chosen for that
			// type.
			mapOverlays.add(displayReceivedResults(userSearchResultList,null, searchUserType));
		}
	}
	

	private CustomItemizedOverlay<CustomOverlayItem> displayReceivedResults(ArrayList<Map<String, UserProfile>> userResultList, ArrayList<Map<String, PackageDTO>> serviceResultList, Integer searchUserType) {
		Log.d(TAG ,"searchUserType= " + searchUserType);
		
		Drawable drawable = null;
		// Starts as "Angel" so the default case, which sets no label, still labels items "Angel".
		String userType = "Angel";
		switch (searchUserType) {
		case 2:
			drawable = this.getResources().getDrawable(R.drawable.map_consult);
			userType = "Consultancy";
			break;
		case 3:
			drawable = this.getResources().getDrawable(R.drawable.map_services);
			userType = "Services";
			break;
		case 4:
			drawable = this.getResources().getDrawable(R.drawable.map_angel);
			userType = "Angel";
			break;
		case 8:
			drawable = this.getResources().getDrawable(R.drawable.map_entrepreneur);
			userType = "Entrepreneur";
			break;
		default:
			//if we get other user type show it as angel
			drawable = this.getResources().getDrawable(R.drawable.map_angel);
			break;
		}
		

		itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(drawable, mapView);

		// Type 3 with a service list draws packages; otherwise a non-null user list is drawn; with
		// neither, an empty overlay is returned.
		if(searchUserType == 3 && serviceResultList!=null){
			for(Map<String, PackageDTO> data : serviceResultList){
				if(data == null || data.isEmpty()){
					continue;
				}
				ArrayList<PackageDTO> serviceProfileList = new ArrayList<PackageDTO>(data.values());
				if(serviceProfileList !=null && !serviceProfileList.isEmpty()){
					PackageDTO packageDetail = serviceProfileList.get(0);
					Double[] coordinates = packageDetail.getCoordinates();

					// Entries with no coordinates, or with both values 0, are left off the map;
					// one nonzero value is enough to draw.
					if(   coordinates!=null && (coordinates[0]!= 0 ||coordinates[1]!= 0)){
						String serviceProfileId = data.keySet().iterator().next();
						// coordinates[1] becomes the latitude and coordinates[0] the longitude,
						// e.g. {77.5, 12.9} gives GeoPoint(12900000, 77500000).
						GeoPoint point = new GeoPoint((int)(coordinates[1]*1E6),(int)(coordinates[0]*1E6));
						// The first map key becomes the item's id, and it is passed with the
						// search type so the item can identify its result.
						CustomOverlayItem overlayItem = new CustomOverlayItem(point, packageDetail.getName(), userType, CommonUtils.getInstance().getImageFullUrl(packageDetail.getPhoto()), serviceProfileId, searchUserType);
						itemizedOverlay.addOverlay(overlayItem);
						Log.d(TAG,"add service to map name= "+packageDetail.getName() +"|latitude:" + coordinates[0] +"|longitude:"+coordinates[1]);
					} 
				}
			}
		}else if(userResultList!=null){
			for(Map<String, UserProfile> data : userResultList){
				if(data == null || data.isEmpty()){
					continue;
				}
				ArrayList<UserProfile> userProfileList = new ArrayList<UserProfile>(data.values());
				if(userProfileList !=null && !userProfileList.isEmpty()){
					UserProfile userProfile = userProfileList.get(0);
					Double[] coordinates = userProfile.getCoordinates();

					if(   coordinates!=null && (coordinates[0]!= 0 ||coordinates[1]!= 0)){
						String userProfileId = data.keySet().iterator().next();
						GeoPoint point = new GeoPoint((int)(coordinates[1]*1E6),(int)(coordinates[0]*1E6));
						CustomOverlayItem overlayItem = new CustomOverlayItem(point, userProfile.getName(), userType, CommonUtils.getInstance().getImageFullUrl(userProfile.getPhoto()), userProfileId, searchUserType);
						itemizedOverlay.addOverlay(overlayItem);
						Log.d(TAG,"add user to map name= "+userProfile.getName() +"|latitude:" + coordinates[0] +"|longitude:"+coordinates[1]);
					} 
				}
			}
		}
		return itemizedOverlay;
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
		Log.d(TAG,"onResume");
	}

	/**
	 * Click handler for the list button; it asks the shared search activity group to go back and
	 * does nothing when none is set.
	 */
	public void mapListClickHandler(View v){
		if (SearchActivityGroup.searchActivityGroup != null) {
			SearchActivityGroup.searchActivityGroup.back();
		}
	}
}
