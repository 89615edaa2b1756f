/*
 * Adds two result lists to the base response, one of string-keyed user-profile maps and one of
 * string-keyed package maps, each with a getter and setter.
 */
package com.talvera.server.response;

import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;

import java.util.ArrayList;
import java.util.Map;

public class TalveraSearchServerResponse extends TalveraBaseServerResponse {
	private ArrayList<Map<String,UserProfile>> searchResult;
	private ArrayList<Map<String,PackageDTO>> packageSearchResult;
	/**
	 * A null field yields a fresh empty list that is not stored, so items added to it are lost;
	 * use the setter to keep results.
	 */
	public ArrayList<Map<String,UserProfile>> getSearchResult() {
		return searchResult == null ? new ArrayList<Map<String,UserProfile>>():searchResult;
	}
	public void setSearchResult(ArrayList<Map<String,UserProfile>> searchResult) {
		this.searchResult = searchResult;
	}
	/**
	 * Like getSearchResult: an unset field gives an unstored empty list.
	 */
	public ArrayList<Map<String,PackageDTO>> getPackageSearchResult() {
		return packageSearchResult == null? new ArrayList<Map<String,PackageDTO>>():packageSearchResult;
	}
	public void setPackageSearchResult(ArrayList<Map<String,PackageDTO>> packageSearchResult) {
		this.packageSearchResult = packageSearchResult;
	}
	
}
