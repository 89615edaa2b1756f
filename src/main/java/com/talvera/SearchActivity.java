/*
 * A map screen that runs user searches through SearchService and draws the returned profiles as
 * markers. onResume turns on the location overlay, centres the map on the device or stored
 * location, shows a progress dialog and asks the service for users near the current location.
 * searchActionClickHandler sends a typed location to the service instead. Both searches pass the
 * same result receiver, and onReceiveResult dismisses the dialog, reads the results from the
 * application context, clears the overlays and adds one marker overlay per user type through
 * displayReceivedResults. The progressDialog field is shared between these steps.
 */
package com.talvera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvera.dto.UserProfile;
import com.talvera.map.utils.CustomItemizedOverlay;
import com.talvera.map.utils.CustomOverlayItem;
import com.talvera.map.utils.FixedMyLocationOverlay;
import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.map.utils.UserProfileCustomItemizedOverlay;
import com.talvera.service.SearchService;
import com.talvera.utils.CommonUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends MapActivity implements TalveraResultReceiver.Receiver{
	
	 /**
	  * Created in onCreate, enabled in onResume and disabled in onPause; zoomToMyLocation tries
	  * its fix before any stored location.
	  */
	 private MyLocationOverlay myLocationOverlay;
	 private EditText searchLocation;
	 private final String TAG = this.getClass().getSimpleName();
	 /**
	  * Holds the overlay most recently built by displayReceivedResults, which assigns this field
	  * as well as returning it, so after a result it refers to the last user type drawn.
	  */
	 private CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay;
	 /**
	  * Passed in every intent sent to SearchService; the service reports back through it to
	  * onReceiveResult.
	  */
	 private TalveraResultReceiver mReceiver;
	 private MapView mapView;
	 
	 /**
	  * Set when a search starts and dismissed in onReceiveResult, so it always refers to the
	  * dialog of the latest request.
	  */
	 ProgressDialog progressDialog = null;
	 
 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        Log.d(TAG, "oncreate");
                                          
        setContentView(R.layout.search_map_view);
      
        searchLocation = (EditText) findViewById(R.id.searchLocation);
        
        // The Handler is bound to the thread running onCreate, so results are delivered on that
        // thread and onReceiveResult can touch views directly.
        mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);		
		
	    mapView = (MapView) findViewById(R.id.mapview);
	    mapView.setBuiltInZoomControls(true);
	    // The parent activity, not this one, is passed as the context here and for every dialog
	    // below.
	    myLocationOverlay = new FixedMyLocationOverlay(this.getParent(), mapView );
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d(TAG, "onResume");
    	myLocationOverlay.enableMyLocation();
    	// The overlay is added again on each resume; a code 1 result clears the whole overlay
    	// list, this one included.
    	mapView.getOverlays().add(myLocationOverlay);
    	mapView.postInvalidate();
    	zoomToMyLocation();
    	
    	// This is kept in the field so onReceiveResult can dismiss the most recent dialog; an
    	// earlier one still showing is dismissed first.
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	progressDialog = ProgressDialog.show(this.getParent(), "", getString(R.string.searching), true);
    	
    	
		Intent intent = new Intent(this, SearchService.class);
		// This action asks for users near the current location; the reply arrives through
		// mReceiver, which dismisses the dialog shown above.
		intent.setAction("search.userby.nearlocation");
		intent.putExtra("receiver", mReceiver);
		startService(intent);
    	
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	myLocationOverlay.disableMyLocation();
    }

    /**
     * Centres the map at zoom 10 on the overlay's live fix if there is one, otherwise on the last
     * location kept in the application context, and otherwise only logs an error.
     */
    private void zoomToMyLocation() {
		GeoPoint myLocationGeoPoint = myLocationOverlay.getMyLocation();
		if (myLocationGeoPoint != null) {
			mapView.getController().animateTo(myLocationGeoPoint);
			mapView.getController().setZoom(10);
		} else if (TalveraApplicationContext.getTalveraApplicationContext()
				.getMyLocation() != null) {
			Location myLocation = TalveraApplicationContext.getTalveraApplicationContext()
					.getMyLocation();
			// GeoPoint takes integer microdegrees, so a latitude of 40.5 becomes 40500000.
			GeoPoint storedLocationGeoPoint = new GeoPoint(
					(int) (myLocation.getLatitude() * 1E6),
					(int) (myLocation.getLongitude() * 1E6));
			mapView.getController().animateTo(storedLocationGeoPoint);
			mapView.getController().setZoom(10);
		} else {
			Log.e(TAG, "Cannot determine location");
		}
	}

    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}
    
    /**
     * Drops any stored result before starting. Empty or whitespace-only input only shows an error
     * alert and sends no request.
     */
    public void searchActionClickHandler(View view) {
    	Log.d(TAG , "searchHandler");
    	TalveraApplicationContext.getTalveraApplicationContext().setSearchResult(null);
    	String searchString = searchLocation.getText().toString();
    	if (searchString.trim().compareTo("") == 0){
	 		showErrorAlert(getString(R.string.Error), getString(R.string.error_msg_emty_search_location));
	 	}
	 	else{
	 		hideSoftKeyBoard();
	 		Log.d(TAG , "progressDialog");
	 		// Stored in the field so onReceiveResult dismisses it when the service answers.
	 		progressDialog = ProgressDialog.show(this.getParent(), "", getString(R.string.searching), true);
	 		
			Intent searchLocationDataIntent = new Intent(this, SearchService.class);
			searchLocationDataIntent.setAction("search.userby.location");
			searchLocationDataIntent.putExtra("receiver", mReceiver);			
			searchLocationDataIntent.putExtra("search_location",searchString);
			startService(searchLocationDataIntent);
			Log.d(TAG , "startService");
			// The field is cleared only after its text has been copied into the intent.
			searchLocation.setText("");
	 	}
    }
    
    protected void hideSoftKeyBoard(){
    	 InputMethodManager imm = (InputMethodManager)getSystemService(
    		      Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(searchLocation.getWindowToken(), 0);
    }
    
    /**
     * Shows a one-button alert; the button's listener does nothing, so pressing it only closes the
     * dialog.
     */
    private void showErrorAlert(String title, String message) {
		AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		invalidAlert.show();
	}

	/**
	 * Code 1 shows the results. Code 2 shows the service's message. Any other code only dismisses
	 * the dialog.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The dialog is dismissed for every result code, including 0 and unknown codes.
		if(progressDialog != null)
			progressDialog.dismiss();
		
		
		switch (resultCode) {
		case 0:
			Log.d(TAG, "Running");
			break;
		case 1:
		    Log.d(TAG, "SUCESS");
			// Fetching the result from the results object
			ArrayList< Map< String, UserProfile >> searchResult = TalveraApplicationContext.getTalveraApplicationContext().getSearchResult();
			
			// Every overlay is removed before the empty check, so an empty result leaves a bare
			// map with the "Records not found" alert.
			List<Overlay> mapOverlays = mapView.getOverlays();
			if(!mapOverlays.isEmpty()){
				mapOverlays.clear();
				mapView.invalidate();
			}
			
			
			if(searchResult.isEmpty()){
				 showErrorAlert(getString(R.string.Error), "Records not found");
				 break;	
				
			}
			
			// True means the search was around the device, so the map centres on the stored
			// location; otherwise it centres on the searched point and marks it with its own
			// marker. Both use zoom 12.
			boolean isSearchForMyLocation = resultData.getBoolean("isSearchForMyLocation");
			Log.d(TAG, "isSearchForMyLocation:" +isSearchForMyLocation);
			if (isSearchForMyLocation) {
				Location myLocation = TalveraApplicationContext
						.getTalveraApplicationContext().getMyLocation();
				GeoPoint myLocationGeoPoint = new GeoPoint(
						(int) (myLocation.getLatitude() * 1E6),
						(int) (myLocation.getLongitude() * 1E6));
				mapView.getController().animateTo(myLocationGeoPoint);
				mapView.getController().setZoom(12);
			} else{
				
				ParcelableGeoPoint searchOnGeoPoint = resultData.getParcelable("searchLocationGeoPoint");
				
				 OverlayItem overlayitem = new OverlayItem(searchOnGeoPoint.getGeoPoint(), "", "");
				 Drawable drawable =this.getResources().getDrawable(R.drawable.search_location_marker);
				 UserProfileCustomItemizedOverlay itemizedOverlay = new UserProfileCustomItemizedOverlay(drawable, this.getParent());
			       itemizedOverlay.addOverlay(overlayitem);
			       mapOverlays.add(itemizedOverlay);
			       
				MapController mc = mapView.getController();
				mc.animateTo(searchOnGeoPoint.getGeoPoint());
				mc.setZoom(12);

			
				
			}
			
			
			// One overlay is built per user type, each with its own icon. A result map belongs to
			// a type by the type of its first profile. For results of types [4, 2, 4], pass 2
			// collects one map, pass 4 two, and pass 8 none, yet still adds an empty overlay.
			int[] userTypeList = {2, 4, 8};
			
			ArrayList< Map< String, UserProfile >> filterUserList = new ArrayList< Map< String, UserProfile >>();
			for(int i=0;i<userTypeList.length;i++){
				// The same list is reused for each type; displayReceivedResults copies what it
				// needs into overlay items before the next clear.
				filterUserList.clear();
				for (Map<String, UserProfile> data : searchResult) {
					if(data != null && !data.isEmpty()){
						ArrayList<UserProfile> userProfileList = new ArrayList<UserProfile>(data.values());
						if (userProfileList != null && !userProfileList.isEmpty() && userProfileList.get(0).getType() == userTypeList[i]) {
							filterUserList.add(data);
						}
					}
				}
	
				Log.d(TAG, "filterUserList.size= "+filterUserList.size());
				itemizedOverlay = displayReceivedResults(filterUserList, userTypeList[i]);			
				mapOverlays.add(itemizedOverlay);
			}
			
			
			// Clears the search box after results are drawn, as the click handler also does when
			// sending.
			searchLocation.setText("");
			break;
		case 2:
			Log.d(TAG, "ERROR");
			// The service supplies the text shown, under the "message" key.
			showErrorAlert(getString(R.string.Error), resultData.getString("message"));
			break;
	
		}
	}
	
	 /**
	  * Picks the icon and label for the user type (unknown types fall back to the angel icon and
	  * the default "Angel" label), then adds one item per result map whose first profile has
	  * coordinates that are not null and not both zero.
	  */
	 private CustomItemizedOverlay<CustomOverlayItem> displayReceivedResults(ArrayList<Map<String, UserProfile>> resultList, Integer searchUserType) {
    	
    	Log.d(TAG, "searchUserType= "+searchUserType);
    	Drawable drawable;
    	String userType="Angel";
    	switch (searchUserType) {
		case 2:
			drawable = this.getResources().getDrawable(R.drawable.map_consult);
			userType = "Consultancy";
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
			drawable = this.getResources().getDrawable(R.drawable.map_angel);
			break;
		}
    	itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(drawable,mapView);
    	for (Map<String, UserProfile> data : resultList) {
    		if(data != null && !data.isEmpty()){
				ArrayList<UserProfile> userProfileList = new ArrayList<UserProfile>(data.values());
				if (userProfileList != null && !userProfileList.isEmpty()) {
					UserProfile userProfile = userProfileList.get(0);
					
					// Index 1 is used as latitude and index 0 as longitude, since GeoPoint takes
					// latitude first: {-0.12, 51.5} gives GeoPoint(51500000, -120000).
					Double[] coordinates = userProfile.getCoordinates();
					if(coordinates != null && (coordinates[0] != 0 || coordinates[1] !=0) ){
						// Each map is read as holding one profile: its first key is taken as the
						// profile id.
						String userProfileId = data.keySet().iterator().next();
						GeoPoint point = new GeoPoint((int)(coordinates[1]* 1E6), (int)(coordinates[0]* 1E6));
						CustomOverlayItem overlayItem = new CustomOverlayItem(point, userProfile.getName(), userType,
								CommonUtils.getInstance().getImageFullUrl(userProfile.getPhoto()),userProfileId, searchUserType);					
						itemizedOverlay.addOverlay(overlayItem);
						Log.d(TAG, "add user to map name= "+userProfile.getName()+"|latitude:"+coordinates[0]+"|longitude:"+coordinates[1]);
					}
					
				}
    		}
		}
		return itemizedOverlay;
	}

	/**
	 * Back switches the tab host to its first tab instead of the default back handling.
	 */
	public void onBackPressed(){
 	    TalveraTabViewActivity.tabHost.setCurrentTab(0);
   }
}
