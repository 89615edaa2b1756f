/*
 * Runs favourite-contact requests against the backend on the IntentService worker thread and
 * reports each outcome to the ResultReceiver passed in the intent. onHandleIntent picks a branch
 * by intent action: listing favourites goes through getData, adding goes through putData and
 * removing goes through deleteData. Each branch sends the stored auth token when one exists. The
 * three helpers turn transport and parse failures into TalveraException, which onHandleIntent
 * catches and reports with result code 2, while successes go out with code 1. Every reply bundle
 * carries the request's action under "response_action", and a successful listing is also stored in
 * the application context as user profiles.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.TalveraApplicationContext;
import com.talvera.dto.Country;
import com.talvera.dto.MyContact;
import com.talvera.dto.User;
import com.talvera.dto.UserProfile;
import com.talvera.exception.TalveraException;
import com.talvera.server.response.TalveraBaseServerResponse;
import com.talvera.server.response.TalveraMyContactsServerResponse;
import com.talvera.utils.CommonUtils;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteService extends IntentService {

	/**
	 * Replaced from each intent's "receiver" extra before any work, so replies go to the sender of
	 * the intent currently being handled.
	 */
	ResultReceiver receiver = null;
	final String TAG = FavouriteService.class.getSimpleName();

	/**
	 * The framework creates services through this no-argument constructor; the name labels the
	 * worker thread.
	 */
	public FavouriteService() {
		super("FavouriteService");
	}

	public FavouriteService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		receiver = intent.getParcelableExtra("receiver");
		Bundle b = new Bundle();
		Bundle bundle = intent.getExtras();
		// Echoed back so the receiver can match the reply to the request it sent.
		b.putString("response_action", intent.getAction());
		Log.d(TAG, "Action: " + intent.getAction());

		if ("favourites.getall".equals(intent.getAction())) {
			// Paging is fixed, so only the first 20 favourites are requested.
			int offset = 0;
			int limit = 20;
			try {
				String url = "http://api.backend.example/favourites/"
						+ offset + "/" + limit;
				
				//If the location of the user has captured then form a different URL
				Location myLocation = TalveraApplicationContext
						.getTalveraApplicationContext().getMyLocation();
				// With a known location the path gains longitude then latitude before the paging
				// values. For example, longitude 12.5 and latitude 41.9 give
				// .../favourites/12.5/41.9/0/20, and without a location the path is
				// .../favourites/0/20.
				if (myLocation != null) {
					Double init_longitude = myLocation.getLongitude();
					Double init_latitude = myLocation.getLatitude();
					url = "http://api.backend.example/favourites/"
							+ init_longitude + "/" + init_latitude + "/" + offset
							+ "/" + limit;
				}

				// Get the Auth Token saved in the application. Null if no user
				// has been logged in the
				// application.
				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();
				
				// getData returns null when the body is missing. It returns the error-check
				// response when that carries a code, and otherwise a
				// TalveraMyContactsServerResponse holding the converted profiles.
				TalveraBaseServerResponse serverBaseResponse = getData(url,
						loggedUserId, "favourites.getall");

				// Null covers a reply with no body, which is reported with a generic message.
				if (serverBaseResponse == null) {
					b.putString("results", "failed");
					b.putString("message", "A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (serverBaseResponse.getCode() != null
						&& serverBaseResponse.getCode() == 500) {
					// Only code 500 is reported as a server error here, passing on the server's
					// message and code.
					b.putString("results", "failed");
					b.putString("message", serverBaseResponse.getMessage());
					b.putInt("code", serverBaseResponse.getCode());
					Log.i(TAG, "UserService.Error="
							+ serverBaseResponse.getMessage());
					receiver.send(2, b);
				} else {
					// The cast relies on getData building a TalveraMyContactsServerResponse when
					// its error check found no code.
					TalveraMyContactsServerResponse serverResponse = (TalveraMyContactsServerResponse) serverBaseResponse;
					// An empty favourites list is reported as a failure with code 2, not as
					// success.
					if (serverResponse.getMyContacts().isEmpty()) {
						b.putString("results", "failed");
						b.putString("message", "Zero Records Found");
						receiver.send(2, b);
					} else {
						b.putString("results", "success");
						b.putString("message", "success");
						// The profiles are stored in the application context; the reply bundle
						// itself carries no favourites.
						TalveraApplicationContext
								.getTalveraApplicationContext()
								.setMyContactsUserProfiles(
										serverResponse.getMyContacts());
						Log.i(TAG, "success");
						receiver.send(1, b);
					}
				}
			} catch (TalveraException e) {
				// Failures thrown by the helpers set only "message", so "results" is absent from
				// this bundle.
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		} else if ("favourites.insert".equals(intent.getAction())) {
			// The id goes both into the URL path and into the form body as userProfileId.
			String userProfileId = bundle.getString("userProfileId");
			
			String url = "http://api.backend.example/favourite/"
					+ userProfileId;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userProfileId",
						userProfileId));

				Log.d(TAG, "url: " + url);
				// Get the Auth Token saved in the application. Null if no user
				// has been logged in the
				// application.
				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();
				
				// putData returns null when the body is missing or is neither a JSON object nor a
				// JSON array.
				TalveraMyContactsServerResponse serverResponse = putData(url,
						loggedUserId, nameValuePairs);
				if (serverResponse == null) {
					b.putString("results", "failed");
					b.putString("message", "A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (serverResponse.getCode() != null
						&& serverResponse.getCode() == 500) {
					b.putString("results", "failed");
					b.putString("message", serverResponse.getMessage());
					Log.i(TAG, "FavouriteService.Error="
							+ serverResponse.getMessage());
					receiver.send(2, b);
				} else {
					Log.d(TAG,
							"serverResponse.size(): "
									+ serverResponse.getStatus());

					// Adding counts as done only when the server's status is exactly "success";
					// any other or missing status is a failure.
					if (serverResponse.getStatus() != null
							&& serverResponse.getStatus().equals("success")) {
						b.putString("results", "success");
						b.putString("message", "Favourite Addded");
						receiver.send(1, b);
					} else {
						b.putString("results", "failed");
						b.putString("message",
								"Error Occured while adding the favourite.");
						receiver.send(2, b);
					}
				}

			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		} 
		else if ("favourites.delete".equals(intent.getAction())) {
			// Removal uses the same /favourite/{id} path as adding and differs only in the HTTP
			// method.
			String userProfileId = bundle.getString("userProfileId");
			
			String url = "http://api.backend.example/favourite/"
					+ userProfileId;
			try {
				Log.d(TAG, "url: " + url);
				// Get the Auth Token saved in the application. Null if no user
				// has been logged in the
				// application.
				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();
				
				// No form body is sent; the result is otherwise judged as in the add branch, with
				// only the messages differing.
				TalveraMyContactsServerResponse serverResponse = deleteData(url,
						loggedUserId);
				if (serverResponse == null) {
					b.putString("results", "failed");
					b.putString("message", "A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (serverResponse.getCode() != null
						&& serverResponse.getCode() == 500) {
					b.putString("results", "failed");
					b.putString("message", serverResponse.getMessage());
					Log.i(TAG, "FavouriteService.Error="
							+ serverResponse.getMessage());
					receiver.send(2, b);
				} else {
					Log.d(TAG,
							"serverResponse.size(): "
									+ serverResponse.getStatus());

					if (serverResponse.getStatus() != null
							&& serverResponse.getStatus().equals("success")) {
						b.putString("results", "success");
						b.putString("message", "Contact Delete Successfully");
						receiver.send(1, b);
					} else {
						b.putString("results", "failed");
						b.putString("message",
								"Error Occured while deleteting the contact.");
						receiver.send(2, b);
					}
				}

			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		}
	}

	/**
	 * Sends an HTTP DELETE and maps the reply body. A JSON object is read as
	 * TalveraMyContactsServerResponse, and a JSON array is parsed only to log its size and yields
	 * a new empty TalveraMyContactsServerResponse. Any other body, or no body, gives null, and
	 * request or parse exceptions are rethrown as unchecked TalveraException codes 100 to 106.
	 */
	private TalveraMyContactsServerResponse deleteData(String url, String authToken) {
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
		Log.d(TAG, "url: " + url);
		HttpEntity resEntity = null;
		try {

			HttpDelete httpDelete = new HttpDelete(url);
			httpDelete.setHeader("Content-Type", "application");
			httpDelete.setHeader("Accept", "JSON");

			// The token header is added only when a user is logged in.
			if (authToken != null) {
				httpDelete.setHeader("X-Authorization-Token", authToken);
			}

			HttpResponse response = httpclient.execute(httpDelete);
			TalveraMyContactsServerResponse serverResponse = null;

			resEntity = response.getEntity();

			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);
				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();

				// The body is parsed to a tree only to choose between object and array handling; a
				// JSON primitive or null matches neither branch.
				if (parser.parse(resp).isJsonObject()) {

					serverResponse = gson.fromJson(resp,
							TalveraMyContactsServerResponse.class);

				} else if (parser.parse(resp).isJsonArray()) {

					Type listType = new TypeToken<ArrayList<Map<String, User>>>() {
					}.getType();
					ArrayList<Map<String, User>> searchResultList = new Gson()
							.fromJson(resp, listType);
					Log.i("httpDelete RESPONSE", "searchResultList.size()"
							+ searchResultList.size());
					// The array's contents are dropped, so the caller judges the outcome from this
					// fresh response's status.
					serverResponse = new TalveraMyContactsServerResponse();
				}
			}
			return serverResponse;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new TalveraException(100,
					"Error Occurred while processing the request");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(101, "Invalid user inputs");
		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(102, "Error connecting to remote server");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(103, "Error connecting to remote server");
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(106, "Error Occurred while processing the request");
		}
	}

	/**
	 * Sends an HTTP PUT with the pairs as a URL-encoded form body and maps the reply exactly as
	 * deleteData does.
	 */
	private TalveraMyContactsServerResponse putData(String url, String authToken, List<NameValuePair> nameValuePairs) {
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
		Log.d(TAG, "url: " + url);
		HttpEntity resEntity = null;
		try {

			HttpPut httpPut = new HttpPut(url);
			httpPut.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPut.setHeader("Accept", "JSON");

			if (authToken != null) {
				httpPut.setHeader("X-Authorization-Token", authToken);
			}
			// Set Payload
			if (!nameValuePairs.isEmpty()) {
				// Only a non-empty list becomes a form body; an empty list sends the PUT with no
				// entity.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs);
				httpPut.setEntity(entity);
			}

			HttpResponse response = httpclient.execute(httpPut);
			TalveraMyContactsServerResponse serverResponse = null;

			resEntity = response.getEntity();

			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);
				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();

				if (parser.parse(resp).isJsonObject()) {

					serverResponse = gson.fromJson(resp,
							TalveraMyContactsServerResponse.class);

				} else if (parser.parse(resp).isJsonArray()) {

					Type listType = new TypeToken<ArrayList<Map<String, User>>>() {
					}.getType();
					ArrayList<Map<String, User>> searchResultList = new Gson()
							.fromJson(resp, listType);
					Log.i("Search RESPONSE", "searchResultList.size()"
							+ searchResultList.size());
					serverResponse = new TalveraMyContactsServerResponse();
				}

			}
			return serverResponse;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new TalveraException(100,
					"Error Occurred while processing the request");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(101, "Invalid user inputs");
		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(102, "Error connecting to remote server");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(103, "Error connecting to remote server");
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(106, "Error Occurred while processing the request");
		}
	}

	/**
	 * Sends an HTTP GET and reads the body as a JSON object, running the CommonUtils error check
	 * first. Only when that check yields no code is the body treated as data. For
	 * "favourites.getall", the body is a JSON object of MyContact values keyed by string and is
	 * converted into a map of UserProfile under the same keys. Other service types give null, and
	 * so does a reply with no body.
	 */
	private TalveraBaseServerResponse getData(String url, String authToken, String serviceType) {

		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		HttpEntity resEntity = null;
		HttpResponse response;

		try {
			Log.d(TAG, "url: " + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("Accept", "JSON");

			if (authToken != null) {
				httpGet.setHeader("X-Authorization-Token", authToken);
			}

			response = httpclient.execute(httpGet);
			TalveraBaseServerResponse serverResponse = null;

			resEntity = response.getEntity();
			String resp;
			JSONObject json;

			if (resEntity != null) {
				resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);
				// JSONObject throws JSONException when the body is not a JSON object, which ends
				// as code 104.
				json = new JSONObject(resp);
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				JsonParser parser = new JsonParser();

				// Check if Error Response has been received from Server.
				serverResponse = CommonUtils.getInstance().isServerResponseError(
						json);

				// A non-null code means the check found an error, and that response is returned
				// unchanged.
				if (serverResponse.getCode() == null) {

					if ("favourites.getall".equals(serviceType)) {
						Type listType = new TypeToken<Map<String, MyContact>>() {
						}.getType();
						Map<String, MyContact> myContactsMap = new Gson()
								.fromJson(resp, listType);

						Log.i(TAG, "myContactsUserProfiles.size()"
								+ myContactsMap.size());

						Map<String, UserProfile> myFavContactsUserProfiles = new HashMap<String, UserProfile>();

						// Only id, name, type, distance, photo and country are copied. For
						// example, key "5" holding contact X becomes key "5" holding a profile
						// with those fields of X.
						for (String key : myContactsMap.keySet()) {
							MyContact myContact = myContactsMap.get(key);
							UserProfile myFavUserProfile = new UserProfile();
							myFavUserProfile.setId(myContact.getId());
							myFavUserProfile.setName(myContact.getName());
							myFavUserProfile.setType(myContact.getType());
							myFavUserProfile.setDistance(myContact
									.getDistance());
							myFavUserProfile.setPhoto(myContact.getPhoto());
							
							// The contact's country value is wrapped in a new Country built from
							// it.
							myFavUserProfile.setCountry(new Country(myContact.getCountry()));
							myFavContactsUserProfiles.put(key,
									myFavUserProfile);
						}
						TalveraMyContactsServerResponse userProfileserverResponse = new TalveraMyContactsServerResponse();
						userProfileserverResponse
								.setMyContacts(myFavContactsUserProfiles);
						serverResponse = userProfileserverResponse;
					} else {
						serverResponse = null;
					}
				}
			}
			return serverResponse;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new TalveraException(100,
					"Error Occurred while processing the request");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(101, "Invalid user inputs");
		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(102, "Error connecting to remote server");
		} catch (JsonParseException e) {
			// Gson parse failures share code 103 with HttpClient's ParseException here, whereas
			// putData and deleteData use 106 for them.
			e.printStackTrace();
			throw new TalveraException(103,
					"Error Occurred while processing the response");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(103, "Error connecting to remote server");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new TalveraException(104,
					"Response sent from server is invalid");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Adds only a log entry after the default teardown.
		Log.e(TAG, "SERVICE DESTROY");
	}
}
