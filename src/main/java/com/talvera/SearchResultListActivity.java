/*
 * A list screen for the latest search results, which are held in the application context. onCreate
 * reads the launch extras (two location points, the my-location flag and searchUserType). With
 * type 3 it binds a package adapter to the package results; otherwise it binds a user adapter to
 * the user results. Tapping a row takes the first key of that row's map as the id and opens the
 * profile screen inside the search activity group when logged in, or shows a login prompt that
 * carries the id on. mapClickHandler forwards the same extras to the map result screen.
 */
package com.talvera;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.talvera.adapters.PackageSearchListArrayAdapter;
import com.talvera.adapters.UserSearchListArrayAdapter;
import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;
import com.talvera.map.utils.ParcelableGeoPoint;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultListActivity extends ListActivity {
	
    private UserSearchListArrayAdapter userSearchListArrayAdapter;
    private PackageSearchListArrayAdapter packageSearchListArrayAdapter;
    /**
     * Only one of these two lists is set, chosen by searchUserType; onListItemClick reads the
     * matching one by the same test.
     */
    private ArrayList<Map< String, UserProfile >> userSearchResultList;
	private ArrayList<Map< String, PackageDTO >> packageSearchResultList;
    private ListView listView;
    private final String TAG = this.getClass().getSimpleName();
    private ParcelableGeoPoint myCurrentLocationGeoPoint = null;
    private ParcelableGeoPoint searchLocationGeoPoint = null;
    private boolean isSearchForMyLocation = false;
    /**
     * 3 selects package results and any other value selects user results; it is 0 when the extra
     * is absent.
     */
    Integer searchUserType=0;
     
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.search_list_view);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        listView = getListView();
                
        // The launching intent must carry extras; getExtras returns null otherwise and the next
        // line would throw.
        Bundle intentData = getIntent().getExtras();
        myCurrentLocationGeoPoint = intentData.getParcelable("myLocationGeoPoint");
        isSearchForMyLocation = intentData.getBoolean("isSearchForMyLocation");
        
        searchLocationGeoPoint = intentData.getParcelable("searchLocationGeoPoint");
        searchUserType=intentData.getInt("searchUserType",0);
        
        // The assignment inside the argument both keeps the list for onListItemClick and displays
        // it.
        if (searchUserType == 3)
        	displayPackageReceivedResults(packageSearchResultList = TalveraApplicationContext.getTalveraApplicationContext().getPackageSearchResult());
        else
        	displayUserSearchReceivedResults(userSearchResultList = TalveraApplicationContext.getTalveraApplicationContext().getSearchResult());
    }
	
	private void displayUserSearchReceivedResults(ArrayList<Map<String, UserProfile>> resultList) {
            	
    	userSearchListArrayAdapter = new UserSearchListArrayAdapter(SearchResultListActivity.this,resultList,-1);
        setListAdapter(userSearchListArrayAdapter);
        // A transparent background and cache colour hint let the layout's background show through,
        // including while scrolling; a divider height of 0 removes row separators.
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSaveEnabled(true);
        listView.setDividerHeight(0);
	}

	private void displayPackageReceivedResults(ArrayList<Map<String, PackageDTO>> resultList) {
        	
		packageSearchListArrayAdapter = new PackageSearchListArrayAdapter(SearchResultListActivity.this,resultList,-1);
        setListAdapter(packageSearchListArrayAdapter);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSaveEnabled(true);
        listView.setDividerHeight(0);
	}
	

   /**
    * Hands this screen's extras unchanged to the map result screen, started as a child of the
    * search activity group.
    */
   public void mapClickHandler(View view) { 
	   	Intent searchMapIntent = new Intent(this, SearchResultMapActivity.class);
	   	searchMapIntent.putExtra("myLocationGeoPoint",myCurrentLocationGeoPoint);
	   	searchMapIntent.putExtra("searchUserType", searchUserType);
	   	searchMapIntent.putExtra("isSearchForMyLocation",isSearchForMyLocation);
	   	searchMapIntent.putExtra("searchLocationGeoPoint",searchLocationGeoPoint);
	   	SearchActivityGroup.searchActivityGroup.startChildActivity("searchResultMapActivity", searchMapIntent);
   }
   
   @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String profileId;
		if(searchUserType != 3)  {
			// The position indexes into the same list the adapter was built from, and the first
			// key of that row's map is taken as the id.
			Map<String, UserProfile> data = userSearchResultList.get(position);
			profileId = data.keySet().iterator().next();
		}else{
			Map<String, PackageDTO> data = packageSearchResultList.get(position);
			profileId = data.keySet().iterator().next();
		}
		
		Log.i(TAG, "profileId:"+profileId);
		
	  
	    // Only logged-in users reach the profile screen; the others get the login prompt with the
	    // id kept.
	    if(TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn()) {
	    	
	    	Intent userProfileIntent = new Intent(this, UserProfileActivity.class);
		   	userProfileIntent.putExtra("userProfileId", profileId);
		   	userProfileIntent.putExtra("searchUserType", searchUserType);
		   	SearchActivityGroup.searchActivityGroup.startChildActivity("userProfileActivity",userProfileIntent);
		   	
	    } else {

	    	showLoginRequiredAlert(getString(R.string.authentication_requierd_msg), getString(R.string.authentication_requierd_msg_title),profileId);
	    }
	}
	
	 /**
	  * The key listener consumes the first press of search, back and menu and a long press of
	  * menu, so those keys cannot close the dialog; its one button, "Continue", opens the login
	  * screen with the id, redirectTabId 2 and the search type.
	  */
	 private void showLoginRequiredAlert(String message, String title, final String userProfileId) {
			AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent()).create();
			invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
			invalidAlert.setTitle(title);
			invalidAlert.setMessage(message);
			invalidAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {     
			 @Override
			    public boolean onKey(DialogInterface arg0, int keyCode,
			            KeyEvent event) {
			        if (
			                (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
			                || (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
			                || (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) 
			                || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
			                ) {
			             return true;    
			        }
			        else
			            return false;

			    }
			});
			invalidAlert.setButton(DialogInterface.BUTTON_POSITIVE,"Continue", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent loginIntent = new Intent(SearchResultListActivity.this, LoginActivity.class);
					loginIntent.putExtra("userProfileId", userProfileId);
					loginIntent.putExtra("redirectTabId", 2);
					loginIntent.putExtra("searchUserType", searchUserType);
					SearchActivityGroup.searchActivityGroup.startChildActivity("loginActivity",loginIntent);
				}
			});
			invalidAlert.show();
		}
	
	@Override
	protected void onDestroy() {
		// Drops the adapter references before the activity is destroyed.
		userSearchListArrayAdapter = null;
		packageSearchListArrayAdapter = null;
		super.onDestroy();
	}
	
	/**
	 * Back switches the tab host to its first tab, as in SearchActivity.
	 */
	public void onBackPressed(){
	 	    TalveraTabViewActivity.tabHost.setCurrentTab(0);
	}

}
