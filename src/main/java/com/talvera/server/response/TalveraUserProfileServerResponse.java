/*
 * Adds a string-keyed map of user profiles to the base server response.
 */
package com.talvera.server.response;

import com.talvera.dto.UserProfile;

import java.util.Map;

public class TalveraUserProfileServerResponse extends TalveraBaseServerResponse{

	private Map<String, UserProfile> userProfile = null;

	/**
	 * Returns null until the setter is called; there is no lazy default here.
	 */
	public Map<String, UserProfile> getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(Map<String, UserProfile> userProfile) {
		this.userProfile = userProfile;
	}
	
}
