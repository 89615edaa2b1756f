/*
 * Runs user and package searches on a background worker for each incoming intent and reports the
 * outcome to the caller's ResultReceiver: code 1 means success and code 2 means failure, with a
 * Bundle of flags and messages. onHandleIntent chooses a branch by intent action. It gets a
 * coordinate in one of three ways: by geocoding a typed place name, by reusing the location cached
 * in the application context, or by asking MyLocation for a fix and spinning until its callback
 * fires. searchByNearLocation builds the endpoint URL from longitude and latitude, sends it
 * through getData or postData, and stores any hits in the shared application context. The
 * receiver, location helper and waiting flag are instance fields that each intent resets before
 * use.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.TalveraApplicationContext;
import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;
import com.talvera.exception.TalveraException;
import com.talvera.map.utils.MyLocation;
import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.server.response.TalveraSearchServerResponse;
import com.talvera.utils.HttpClientFactory;
import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Each intent is handled on the IntentService worker thread, one at a time, and the service stops
 * itself once its queue is empty.
 */
public class SearchService extends IntentService{
	
	private final String TAG = getClass().getSimpleName();
	/**
	 * Read from the intent's "receiver" extra on every call; every outcome goes through it,
	 * including replies sent from the location callback.
	 */
	private ResultReceiver receiver = null;

	/**
	 * Upper bound on the number of geocoder matches requested; only the first match supplies the
	 * coordinates.
	 */
	static final int MAX_RESULT = 10;
	
	/**
	 * Set by locationResult once the location lookup answers; volatile so the spinning loops in
	 * onHandleIntent see a write made from the callback.
	 */
	volatile boolean isCurrentLocationRetrieved = false;
	MyLocation myLocation = null;

	/**
	 * No-argument constructor the platform uses to create the service; the name labels the worker
	 * thread.
	 */
	public SearchService() {
		super("SearchService");
	}
	
	public SearchService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "service inside");

		// Reset on every intent so a previous intent's receiver, helper or flag is not reused.
		receiver = intent.getParcelableExtra("receiver");
		myLocation = new MyLocation();
		isCurrentLocationRetrieved = false;
		
		Bundle b = new Bundle();
		Bundle bundle = intent.getExtras();
		// The action is copied into the reply bundle, letting the receiver match each reply to its
		// request.
		b.putString("response_action", intent.getAction());

		Log.d(TAG, "Action: " + intent.getAction());
		
		//clear search result
		ArrayList<Map<String, UserProfile>> emptySearchResult = new ArrayList<Map<String, UserProfile>>();
		// Clears earlier results up front, so a failing search leaves an empty list in the shared
		// context rather than the previous hits.
		TalveraApplicationContext.getTalveraApplicationContext().setSearchResult(emptySearchResult);

		// Place-name search: geocode the text, then POST to the near-search endpoint with no form
		// body.
		if ("search.userby.location".equals(intent.getAction())) {

			String search_location = bundle.getString("search_location");

			int offset = 0;
			int limit = 20;

			try {
				Geocoder myGeocoder = new Geocoder(this, Locale.getDefault());
				Log.d(TAG, "Search Locaiton:" + search_location);
				// Blocking geocoder lookup; an IOException from it is handled by the outer catch
				// and reported as code 2.
				List<Address> result = myGeocoder.getFromLocationName(
						search_location, SearchService.MAX_RESULT);

				if (result == null || result.isEmpty()) {
					b.putString("message", "Cannot determine location");
					receiver.send(2, b);
				} else{

					// Only the first, best-ranked match is used.
					Double init_longitude = result.get(0).getLongitude();
					Double init_latitude = result.get(0).getLatitude();

					// Longitude comes before latitude in the path; for example, longitude -122.084
					// and latitude 37.422 give .../search/near/-122.084/37.422/0/20.
					String url = "http://api.startupmatch.example/search/near/"
							+ init_longitude + "/" + init_latitude + "/"
							+ offset + "/" + limit;

					try {
						TalveraSearchServerResponse serverResponse = postData(
								url, null);

						// A non-null code marks a server error object, and its message is
						// forwarded as the failure text.
						if (serverResponse.getCode() != null) {
							String msg = serverResponse.getMessage();
							Log.d(TAG,
									"SERVICE_ACTION_USER_BY_LOCATIOIN- msg: "
											+ msg);
							b.putString("results", "failed");
							b.putString("message", msg);
							receiver.send(2, b);
						} else {
							Log.d(TAG,
									"serverResponse.size(): "
											+ serverResponse.getSearchResult()
													.size());

							// GeoPoint takes integer microdegrees: 37.422 * 1E6 = 37422000, and
							// the cast drops any remaining fraction toward zero.
							GeoPoint geoPoint = new GeoPoint(
									(int) (result.get(0).getLatitude() * 1E6),
									(int) (result.get(0).getLongitude() * 1E6));
							ParcelableGeoPoint parGeo = new ParcelableGeoPoint(
									geoPoint);

							b.putBoolean("isSearchForMyLocation", false);
							b.putParcelable("searchLocationGeoPoint", parGeo);

							// Only a non-empty list replaces the cleared result in the shared
							// context; an empty list is reported as code 2.
							if (!serverResponse.getSearchResult().isEmpty()) {
								b.putString("results", "success");
								b.putString("message", "success");
								TalveraApplicationContext
										.getTalveraApplicationContext()
										.setSearchResult(serverResponse.getSearchResult());
								receiver.send(1, b);
							} else {
								b.putString("message", "Result not found");
								receiver.send(2, b);
							}
						}

					} catch (TalveraException e) {
						e.printStackTrace();
						b.putString("message", e.getErrorMessage());
						receiver.send(2, b);
					} catch (Exception e) {
						e.printStackTrace();
						b.putString("message", e.getLocalizedMessage());
						receiver.send(2, b);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				b.putString("message", e.getLocalizedMessage());
				receiver.send(2, b);
				Log.e(TAG,
						"The network is unavailable or any other I/O problem occurs!");
			}

		} else if ("search.userby.nearlocation".equals(intent
				.getAction())) {
			
			// Nearby search around the device; the user type is echoed in the reply and later sent
			// as a form field.
			String user_type = bundle.getString("user_type");
			b.putString("user_type", user_type);
			
			Log.d(TAG, "user_type: " + user_type);
			
			b.putBoolean("isSearchForMyLocation", true);
			b.putBoolean("isPackageSearch",false);

			// A location cached by an earlier search is reused; a fresh fix is requested only when
			// none exists.
			if(TalveraApplicationContext.getTalveraApplicationContext().getMyLocation() ==null){
				// When getLocation returns false, the user is asked to enable location sources;
				// otherwise the answer arrives later through locationResult together with b, which
				// carries the flags set above.
				if (!myLocation.getLocation(this, locationResult,b)) {
					b.putString("message", "please enable a My location sources in the system settings");
					receiver.send(2, b);
				} else {
					// wait until locationResult has been called back
					while (!isCurrentLocationRetrieved) {
					}
				}
			}else{
				searchByNearLocation(TalveraApplicationContext.getTalveraApplicationContext().getMyLocation(), b);
			}

		}else if ("search.advance".equals(intent.getAction())) {

			// Advanced search: skills, keywords and industry IDs are copied into b, because
			// searchByNearLocation reads them only from the bundle.
			try {
				
				String user_type = bundle.getString("user_type");
				b.putString("user_type", user_type);
				
				Log.d(TAG, "user_type: " + user_type);
				
				String search_skills = bundle.getString("search_skills");
				b.putString("search_skills", search_skills);
				
				String search_keywords = bundle.getString("search_keywords");
				b.putString("search_keywords", search_keywords);
				
				String search_industry_ids = bundle.getString("search_industry_ids");
				b.putString("search_industry_ids", search_industry_ids);

				Geocoder myGeocoder = new Geocoder(this, Locale.getDefault());
				String search_location = bundle.getString("search_location");
				Log.d(TAG, "Search Locaiton:" + search_location);
				
				b.putBoolean("isPackageSearch", false);
				b.putBoolean("isAdvanceSearch", true);

				// Without a place name, the search centres on the device and follows the same
				// cached-or-fresh location path as the nearby search.
				if (search_location == null) {

					b.putBoolean("isSearchForMyLocation", true);
					
					if(TalveraApplicationContext.getTalveraApplicationContext().getMyLocation() ==null){
						if (!myLocation.getLocation(this, locationResult,b)) {
							b.putString("message", "please enable a My location sources in the system settings");
							receiver.send(2, b);
						} else {
							while (!isCurrentLocationRetrieved) {
							}
						}
					}else{
						searchByNearLocation(TalveraApplicationContext.getTalveraApplicationContext().getMyLocation(), b);
					}
					
				} else {
					b.putBoolean("isSearchForMyLocation", false);
					
					List<Address> result = myGeocoder.getFromLocationName(search_location, SearchService.MAX_RESULT);

					if (result == null || result.isEmpty()) {
						b.putString("message", "Cannot determine location");
						receiver.send(2, b);
					} else{
	
						Double longitude = result.get(0).getLongitude();
	
						// Coordinates go into the bundle because searchByNearLocation is called
						// with a null location and reads them back from these keys.
						b.putDouble("location_latitude", result.get(0).getLatitude());
						b.putDouble("location_longitude", longitude);
						
						searchByNearLocation(null, b);
					
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				b.putString("message", e.getLocalizedMessage());
				receiver.send(2, b);
				Log.e(TAG,"The network is unavailable or any other I/O problem occurs!");
			}

		} else if ("package.search".equals(intent
				.getAction())) {
			// Package search always centres on the device; isPackageSearch routes
			// searchByNearLocation to the GET package endpoint.
			String user_type = bundle.getString("user_type");
			b.putString("user_type", user_type);
			
			Log.d(TAG, "user_type: " + user_type);
			
			b.putBoolean("isSearchForMyLocation", true);
			b.putBoolean("isPackageSearch", true);
			b.putBoolean("isAdvanceSearch", false);
			
			if(TalveraApplicationContext.getTalveraApplicationContext().getMyLocation() ==null){
				if (!myLocation.getLocation(this, locationResult,b)) {
					b.putString("message", "please enable a My location sources in the system settings");
					receiver.send(2, b);
				} else {
					while (!isCurrentLocationRetrieved) {
					}
				}
			}else{
				searchByNearLocation(TalveraApplicationContext.getTalveraApplicationContext().getMyLocation(), b);
			}
		} 

	}

	/**
	 * Searches around the given location, or around the coordinates stored
	 * in the bundle when the location is null.
	 */
	private void searchByNearLocation(Location location, Bundle b) {

		Double init_longitude = 0.0;
		Double init_latitude = 0.0;

		// A real location is cached in the application context so later intents skip the lookup,
		// and it is returned as myLocationGeoPoint; bundle coordinates are returned as
		// searchLocationGeoPoint instead.
		if (location != null) {

			init_longitude = location.getLongitude();
			init_latitude = location.getLatitude();

			TalveraApplicationContext.getTalveraApplicationContext().setMyLocation(location);

			GeoPoint geoPoint = new GeoPoint((int) (init_latitude * 1E6),
										(int) (init_longitude * 1E6));
			
			ParcelableGeoPoint parGeo = new ParcelableGeoPoint(geoPoint);
			b.putParcelable("myLocationGeoPoint", parGeo);
			
		} else {
			// getDouble yields 0.0 for a missing key, so absent coordinates produce a search
			// around 0,0.
			init_longitude = b.getDouble("location_longitude");
			init_latitude = b.getDouble("location_latitude");
			
			GeoPoint geoPoint = new GeoPoint((int) (init_latitude * 1E6),
					(int) (init_longitude * 1E6));
			
			ParcelableGeoPoint parGeo = new ParcelableGeoPoint(geoPoint);
			b.putParcelable("searchLocationGeoPoint", parGeo);
		}

		int offset = 0;
		int limit = 20;
		// The capacity of 1 is only a starting size; the list grows as fields are added.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		try {

			boolean isPackageSearch = b.getBoolean("isPackageSearch",false);
			boolean isAdvanceSearch = b.getBoolean("isAdvanceSearch",false);
			
			Log.d(TAG, "isPackageSearch: " + isPackageSearch);
			Log.d(TAG, "isAdvanceSearch: " + isAdvanceSearch);
			
			TalveraSearchServerResponse serverResponse;
			
			// Branch order matters: isPackageSearch wins even when isAdvanceSearch is also set,
			// and a bundle with neither flag falls through to the plain nearby POST.
			if (isPackageSearch) {
				String url = "http://api.startupmatch.example/package/search/near/"
						+ init_longitude + "/" + init_latitude + "/" + offset
						+ "/" + limit;
				
				Log.d(TAG, "url: " + url);
				
				serverResponse = getData(url, "package.search");

			} else if (isAdvanceSearch) {
				String url = "http://api.startupmatch.example/search/advance/"
						+ init_longitude + "/" + init_latitude + "/" + offset
						+ "/" + limit;
				
				String user_type = b.getString("user_type");
				Log.d(TAG, "ACTION_ADVANCE_SEARCH- user_type: " + user_type);
				
				String skills = b.getString("search_skills");
				Log.d(TAG,"ACTION_ADVANCE_SEARCH- skills: " + skills);
				
				String keywords = b.getString("search_keywords");
				Log.d(TAG,"ACTION_ADVANCE_SEARCH-keywords: " + keywords );
				
				String industry_ids = b.getString("search_industry_ids");
				Log.d(TAG,"ACTION_ADVANCE_SEARCH- industry_ids: " + industry_ids );
				
				// A user type of ALL sends no user_type field, and every null field is left out of
				// the form body, so an advanced search with nothing filled in posts an empty form.
				if (user_type != null && !user_type.equals("ALL")) {
					nameValuePairs.add(new BasicNameValuePair("user_type",user_type));
				}
                if (skills != null) {
                	nameValuePairs.add(new BasicNameValuePair("skills", skills));
                }
                if (keywords != null) {
                	nameValuePairs.add(new BasicNameValuePair("keywords", keywords));
                }
                if(industry_ids!=null){
                	nameValuePairs.add(new BasicNameValuePair("industry_ids", industry_ids));
                }
                
				serverResponse = postData(url, nameValuePairs);
			} else {
				String user_type = b.getString("user_type");
				
				Log.d(TAG, "user_type: " + user_type);
				
				String url = "http://api.startupmatch.example/search/near/"
						+ init_longitude + "/" + init_latitude + "/" + offset
						+ "/" + limit;

				if (user_type != null) {
					nameValuePairs.add(new BasicNameValuePair("user_type",user_type));
				}
				
				Log.d(TAG, "url:" + url);
				serverResponse = postData(url, nameValuePairs);
			}

			// getData and postData return null when the response has no entity or when the body is
			// neither a JSON object nor a JSON array.
			if (serverResponse == null) {
				b.putString("results", "failed");
				b.putString("message", "A general error has occurred, please try again later...");
				receiver.send(2, b);
			} else if (serverResponse.getCode() != null) {
				String msg = serverResponse.getMessage();
				Log.d(TAG,
						"SERVICE_ACTION_USER_BY_LOCATIOIN- msg: "
								+ msg);
				b.putString("results", "failed");
				b.putString("message", msg);
				receiver.send(2, b);
			} else {

				// An empty list clears the matching shared result and returns early, so exactly
				// one code 2 is sent and the success lines below are skipped.
				if (isPackageSearch) {

					if (serverResponse.getPackageSearchResult().isEmpty()) {
						b.putString("message", "Records not found.");
						TalveraApplicationContext.getTalveraApplicationContext().setPackageSearchResult(null);
						receiver.send(2, b);
						return;
					}
					Log.d(TAG,
							"serverResponse.size(): "
									+ serverResponse.getPackageSearchResult()
											.size());

					b.putString("service","search.userby.nearlocation");
					TalveraApplicationContext.getTalveraApplicationContext()
						.setPackageSearchResult(serverResponse.getPackageSearchResult());
				
				}else{
				
					if (serverResponse.getSearchResult().isEmpty()) {
						TalveraApplicationContext
								.getTalveraApplicationContext().setSearchResult(null);
						b.putString("message", "Records not found.");
						receiver.send(2, b);
						return;
					}
					Log.d(TAG,
							"serverResponse.size(): "
									+ serverResponse.getSearchResult()
											.size());
	
					// Both result kinds tag the reply with the same service value.
					b.putString("service", "search.userby.nearlocation");
					TalveraApplicationContext
							.getTalveraApplicationContext().setSearchResult(serverResponse.getSearchResult());
				}

				b.putString("results", "success");
				b.putString("message", "success");
				receiver.send(1, b);
			}

		} catch (TalveraException e) {
			// getData and postData wrap transport and parse errors in this exception, and its
			// error message becomes the failure text.
			e.printStackTrace();
			b.putString("message", e.getErrorMessage());
			receiver.send(2, b);
		} catch (Exception e) {
			e.printStackTrace();
			b.putString("message", e.getLocalizedMessage());
			receiver.send(2, b);
		}

	}

	/**
	 * Shared by all three device-location branches; gotLocation expects the bundle that was handed
	 * to getLocation, with the search flags already set.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location, Bundle b) {

			// Set before searching, whether or not a location arrived, so the waiting loop in
			// onHandleIntent is released once this runs.
			isCurrentLocationRetrieved = true;

			if (location != null) {
				searchByNearLocation(location,b);
			} else {
				b.putString("message",
						"Cannot determine curent location");
				receiver.send(2, b);
			}
		}

	};

	/**
	 * GET request used only by package search. A JSON object reply is decoded directly into the
	 * response type, while a JSON array reply is wrapped as a list of package maps.
	 */
	private TalveraSearchServerResponse getData(String url, String action) {

		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
		Log.d(TAG, "url: " + url);
		TalveraSearchServerResponse serverResponse = null;

		try {

			HttpGet httpGet = new HttpGet(url);

			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("Accept", "JSON");

			HttpResponse response = httpclient.execute(httpGet);
			// Get hold of the response entity
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {

				String resp = EntityUtils.toString(resEntity);

				Log.i("RESPONSE", resp);

				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();

				// The text is parsed once to inspect its shape, and the matching branch then
				// decodes it again with Gson.
				if (parser.parse(resp).isJsonObject()) {
					serverResponse = gson.fromJson(resp,TalveraSearchServerResponse.class);

				} else if (parser.parse(resp).isJsonArray()) {

					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds maps of PackageDTO rather than untyped maps.
					Type listType = new TypeToken<ArrayList<Map<String, PackageDTO>>>() {
					}.getType();

					ArrayList<Map<String, PackageDTO>> packageSearchResultList = new Gson()
							.fromJson(resp, listType);
					Log.i(TAG, "packageSearchResultList.size()"
							+ packageSearchResultList.size());

					serverResponse = new TalveraSearchServerResponse();
					serverResponse.setPackageSearchResult(packageSearchResultList);

				}

			} else {
				serverResponse = null; // failed
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException is caught before IOException, its superclass, or this catch
			// would be unreachable. Failures are rethrown with codes: 100 for protocol errors, 101
			// for bad arguments such as a malformed URL, 102 for I/O, 103 for entity parsing and
			// 106 for JSON.
			e.printStackTrace();
			// Thrown without a throws clause, so the exception type is unchecked;
			// searchByNearLocation and onHandleIntent catch it.
			throw new TalveraException(100,
					"Error Occurred while processing the request");

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(101, "Invalid user inputs");

		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(102,
					"Error connecting to remote server");

		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(103,
					"Error connecting to remote server");

		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(106,
					"Error Occurred while processing the request");
		}

		return serverResponse;
	}

	/**
	 * POST request used by every user search. The pairs become a form-encoded body, and a JSON
	 * array reply is wrapped as a list of user profile maps.
	 */
	private TalveraSearchServerResponse postData(String url,
			List<NameValuePair> nameValuePairs) {

		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
		Log.d(TAG, "url: " + url);
		TalveraSearchServerResponse serverResponse = null;

		// Execute your POST request
		try {

			HttpPost httpPost = new HttpPost(url);

			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.setHeader("Accept", "JSON");

			// A null list sends the POST with no body, as the place-name search does.
			if (nameValuePairs != null) {

				for (NameValuePair nameValuePair : nameValuePairs) {
					Log.d(TAG, "nameValuePairs:" + nameValuePair.getName() + "="
							+ nameValuePair.getValue());
				}

				Log.d(TAG,"nameValuePairs: " + nameValuePairs.size());
				// UrlEncodedFormEntity encodes with ISO-8859-1 by default; for example, keywords
				// "a b" becomes keywords=a+b.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			HttpResponse response = httpclient.execute(httpPost);
			// Get hold of the response entity
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {

				String resp = EntityUtils.toString(resEntity);

				Log.i(TAG, "RESPONSE:" + resp);

				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();

				if (parser.parse(resp).isJsonObject()) {
					serverResponse = gson.fromJson(resp, TalveraSearchServerResponse.class);
				} else if (parser.parse(resp).isJsonArray()) {

					Type listType = new TypeToken<ArrayList<Map<String, UserProfile>>>() {
					}.getType();

					ArrayList<Map<String, UserProfile>> searchResultList = new Gson()
							.fromJson(resp, listType);
					Log.i(TAG, "searchResultList.size()"
							+ searchResultList.size());

					serverResponse = new TalveraSearchServerResponse();
					serverResponse.setSearchResult(searchResultList);

				}
			} else {
				serverResponse = null; // failed
			}

		} catch (ClientProtocolException e) {
			// Same error mapping and catch order as getData.
			e.printStackTrace();
			throw new TalveraException(100,
					"Error Occurred while processing the request");

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(101, "Invalid user inputs");

		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(102,
					"Error connecting to remote server");

		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(103,
					"Error connecting to remote server");

		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(106,
					"Error Occurred while processing the request");
		}

		return serverResponse;
	}
	
	@Override
	public void onDestroy() {
		// Only adds a log entry after the superclass teardown.
		super.onDestroy();

		Log.e(TAG, "SERVICE DESTROY");
	}

}
