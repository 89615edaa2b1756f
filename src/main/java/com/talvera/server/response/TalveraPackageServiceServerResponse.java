/*
 * Adds a list of packages and a string-keyed map of package details to the base server response,
 * each created lazily on first read.
 */
package com.talvera.server.response;

import com.talvera.dto.PackageDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TalveraPackageServiceServerResponse extends
		TalveraBaseServerResponse {
	private ArrayList<PackageDTO> packageList = null;
	private Map<String,PackageDTO> packageDetails = null;

	/**
	 * Creates and stores an empty HashMap when none is set, so the result is never null and
	 * entries a caller puts into it stay in this response.
	 */
	public Map<String, PackageDTO> getPackageDetails() {
		if(packageDetails == null){
			packageDetails = new HashMap<String, PackageDTO>();
		}
		return packageDetails;
	}

	public void setPackageDetails(Map<String, PackageDTO> packageDetails) {
		this.packageDetails = packageDetails;
	}

	/**
	 * Same lazy creation as the details map: an unset list becomes a stored empty ArrayList.
	 */
	public ArrayList<PackageDTO> getPackageList() {
		if(packageList == null){
			packageList = new ArrayList<PackageDTO>();
		}
		return packageList;
	}

	public void setPackageList(ArrayList<PackageDTO> packageList) {
		this.packageList = packageList;
	}
}
