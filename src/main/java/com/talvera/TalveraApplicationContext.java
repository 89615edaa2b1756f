/*
 * Holds in-memory, process-wide state as an Android Application: the login flag, authorization
 * token, profiles, contacts, countries, location and search and package lists, each behind a
 * getter and setter. The constructor stores the instance in a static field that
 * getTalveraApplicationContext returns, so screens such as the chat read and write the same
 * values. onCreate sets up Urban Airship push and then marks the app as started. None of these
 * values are saved here, so they last only as long as the process.
 */
package com.talvera;

import android.app.Application;
import android.location.Location;
import android.util.Log;

import com.talvera.dto.Country;
import com.talvera.dto.EditProfile;
import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;
import com.talvera.utils.IntentReceiver;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalveraApplicationContext extends Application {

    private final String TAG = this.getClass().getSimpleName();
    private List<Country> country;
    private Map<String, UserProfile> myContactsUserProfiles;
    private ArrayList<Map<String, UserProfile>> searchResult;
    private String loggedUser_Authorization_token;
    private boolean isUserLoggedIn;
    /**
     * Set by the constructor each time an instance is created.
     */
    private static TalveraApplicationContext talveraApplicationContext;
    /**
     * Public and static; set true only at the end of onCreate, after push setup.
     */
    public static boolean isAppStarted;
    private EditProfile editProfile;
    private Location myLocation = null;
    private ArrayList<Map<String, PackageDTO>> packageSearchResult;
    private UserProfile userProfile = null;
    private PackageDTO packageServiceProfile = null;
    /**
     * Kept apart from userProfile; ChatActivity reads this one when it looks up the logged-in
     * user.
     */
    private UserProfile loggedUserProfile = null;
    private ArrayList<PackageDTO> packageList = null;
    
    
    public TalveraApplicationContext() {
	super();
	talveraApplicationContext = this;
    }

    public EditProfile getEditProfile() {
	return editProfile;
    }

    public void setEditProfile(EditProfile editProfile) {
	this.editProfile = editProfile;
    }

    public boolean isUserLoggedIn() {
	return isUserLoggedIn;
    }

    public void setUserLoggedIn(boolean isUserLoggedIn) {
	this.isUserLoggedIn = isUserLoggedIn;
    }

    @Override
    public void onCreate() {
	super.onCreate();

	// takeOff comes before the PushManager calls below, which rely on the setup it does.
	UAirship.takeOff(this);

	/*
	 * Enable the push service.
	 */
	PushManager.enablePush();

	PushPreferences prefs = PushManager.shared().getPreferences();
	Logger.info("My Application onCreate - App APID: " + prefs.getPushId());
	Log.e(TAG, "******************************"+ prefs.getPushId());

	PushManager.shared().setIntentReceiver(IntentReceiver.class);
	isAppStarted = true;
    }

    /**
     * Returns the most recently constructed instance. If none exists yet, one is made with new; it
     * has no base context and never runs onCreate, so only its fields are usable.
     */
    public static TalveraApplicationContext getTalveraApplicationContext() {
	if (talveraApplicationContext == null) {
	    talveraApplicationContext = new TalveraApplicationContext();
	}
	return talveraApplicationContext;
    }

    public List<Country> getCountry() {
	return country;
    }

    public void setCountry(List<Country> country) {
	this.country = country;
    }

    /**
     * Never returns null. A stored list that is empty is also swapped for a new empty one, so an
     * empty list passed to setSearchResult is not the list returned. The stored list itself is
     * returned, so callers' changes to it are kept.
     */
    public ArrayList<Map<String, UserProfile>> getSearchResult() {
	if (searchResult == null || searchResult.isEmpty()) {
	    searchResult = new ArrayList<Map<String, UserProfile>>();

	}

	return searchResult;
    }

    public void setSearchResult(ArrayList<Map<String, UserProfile>> searchResult) {
	this.searchResult = searchResult;
    }

    public String getLoggedUser_Authorization_token() {
	return loggedUser_Authorization_token;
    }

    public void setLoggedUser_Authorization_token(String loggedUser_Authorization_token) {
	this.loggedUser_Authorization_token = loggedUser_Authorization_token;
    }

    public UserProfile getUserProfile() {
	return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
	this.userProfile = userProfile;
    }

    public Map<String, UserProfile> getMyContactsUserProfiles() {
	return myContactsUserProfiles;
    }

    public void setMyContactsUserProfiles(Map<String, UserProfile> myContactsUserProfiles) {
	this.myContactsUserProfiles = myContactsUserProfiles;
    }

    public UserProfile getLoggedUserProfile() {
	return loggedUserProfile;
    }

    public void setLoggedUserProfile(UserProfile loggedUserProfile) {
	this.loggedUserProfile = loggedUserProfile;
    }

    public Location getMyLocation() {
	return myLocation;
    }

    public void setMyLocation(Location myLocation) {
	this.myLocation = myLocation;
    }

    public ArrayList<Map<String, PackageDTO>> getPackageSearchResult() {

	// Only a null list is replaced here, so an empty list set by a caller is returned as it is.
	if (packageSearchResult == null) {
	    packageSearchResult = new ArrayList<Map<String, PackageDTO>>();

	}

	return packageSearchResult;

    }

    public void setPackageSearchResult(ArrayList<Map<String, PackageDTO>> packageSearchResult) {
	this.packageSearchResult = packageSearchResult;
    }

    public PackageDTO getPackageServiceProfile() {
	return packageServiceProfile;
    }

    public void setPackageServiceProfile(PackageDTO packageServiceProfile) {
	this.packageServiceProfile = packageServiceProfile;
    }

    public ArrayList<PackageDTO> getPackageList() {
	
	// Created on first use, so callers can add to the returned list without a null check.
	if(packageList == null) {
	    packageList = new ArrayList<PackageDTO>();
	}
	
	return packageList;
    }

    public void setPackageList(ArrayList<PackageDTO> packageList) {
	this.packageList = packageList;
    }

}
