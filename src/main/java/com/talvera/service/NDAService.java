/*
 * Handles NDA requests one intent at a time: onHandleIntent reads the intent's action and its
 * ResultReceiver, builds a request path, attaches the logged user's authorization token and calls
 * one of three HTTP helpers. getData sends a GET and turns a JSON object keyed by id into a list
 * of Country items, while putData and postData send a PUT or POST and map a JSON object body onto
 * a response class. Every branch replies through the receiver with code 1 on success or 2 on
 * failure, in a Bundle carrying response_action, results and message. The helpers turn network and
 * parsing errors into TalveraException, which each branch catches and reports with code 2.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.TalveraApplicationContext;
import com.talvera.dto.Country;
import com.talvera.dto.User;
import com.talvera.exception.TalveraException;
import com.talvera.server.response.TalveraMyContactsServerResponse;
import com.talvera.server.response.TalveraUserSignupServerResponse;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.util.EntityUtils;

/**
 * IntentService runs onHandleIntent on a worker thread and handles queued intents one after
 * another, so the blocking HTTP calls below stay off the main thread.
 */
public class NDAService extends IntentService {

	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Set from the "receiver" extra at the start of every onHandleIntent call; every reply from
	 * that call goes to it.
	 */
	private ResultReceiver receiver = null;

	/**
	 * The framework creates a manifest-declared service through the no-argument constructor; the
	 * string names the worker thread.
	 */
	public NDAService() {
		super("NDAService");
	}

	public NDAService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The caller must put a ResultReceiver under "receiver", because every branch below
		// replies through it.
		receiver = intent.getParcelableExtra("receiver");
		// Reply bundle; echoing the action lets one receiver shared by several requests tell which
		// reply arrived.
		Bundle b = new Bundle();
		// Extras of the incoming intent, read later for userProfileId and ndaid.
		Bundle bundle = intent.getExtras();
		b.putString("response_action", intent.getAction());
		Log.d(TAG, "Action: " + intent.getAction());

		// Paging values are fixed here, so the request path always ends in /nda/0/20.
		if ("nda.list".equals(intent.getAction())) {
			int offset = 0;
			int limit = 20;
			try {
				String url = "https://api.app.example" + "/nda/"
						+ offset + "/" + limit;

				// The token may be null, in which case getData sends no X-Authorization-Token
				// header.
				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();

				Log.i(TAG, "loggedUserId present:" + (loggedUserId != null));
				// getData returns null for a missing body, a body that is not a JSON object, or an
				// empty object, so each of these ends in the failure reply below.
				ArrayList<Country> ndaList = getData(url, loggedUserId);

				if (ndaList == null || ndaList.isEmpty()) {
					b.putString("results", "failed");
					b.putString("message", "You have no message history to show");
					receiver.send(2, b);
				} else {
					b.putString("results", "success");
					b.putString("message", "success");
					Log.d(TAG, "NDAList: " + ndaList.size());
					// The list travels in the bundle under "ndaList"; putParcelableArrayList
					// requires Country to be Parcelable.
					b.putParcelableArrayList("ndaList", ndaList);
					receiver.send(1, b);
				}
			} catch (TalveraException e) {
				// Replies from this catch carry only message and response_action, with no
				// "results" key.
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}// end try catch

		} else if ("nda.send".equals(intent
				.getAction())) {

			// Appended to the path as is; by string concatenation a missing extra becomes the text
			// "null".
			String userProfileId = bundle.getString("userProfileId");
			String url = "https://api.app.example" + "/nda/"
					+ userProfileId;

			try {
				Log.d(TAG, "url: " + url);
				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();

				// No form pairs are passed, so putData sends the PUT without a body.
				TalveraMyContactsServerResponse serverResponse = putData(url, loggedUserId, null);
				// putData returns null when the response has no entity or the body is neither a
				// JSON object nor an array.
				if (serverResponse == null) {
					b.putString("results", "failed");
					b.putString("message", "A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (serverResponse.getCode() != null
						&& serverResponse.getCode().intValue() == 500) {
					// Reached when the parsed body carries code 500; the server's own message is
					// passed on to the caller.
					b.putString("results", "failed");
					b.putString("message", serverResponse.getMessage());
					Log.i(TAG, "Send NDA Service.Error="
							+ serverResponse.getMessage());
					receiver.send(2, b);
				} else {
					Log.d(TAG, "serverResponse.size(): "
							+ serverResponse.getStatus());

					// Only a status of exactly "success" counts; a missing status or any other
					// value gives the generic failure reply.
					if (serverResponse.getStatus() != null
							&& serverResponse.getStatus().equals("success")) {

						b.putString("results", "success");
						b.putString("message", "NDA Send Successfully");

						receiver.send(1, b);
					} else {
						b.putString("results", "failed");
						b.putString("message",
								"Error Occured while sending the NDA.");
						receiver.send(2, b);
					}
				}
			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}// end try catch
		} else if ("nda.all.pending.nda".equals(intent
				.getAction())) {
			try {
				// Pending NDAs are fetched in one request with no paging values in the path.
				String url = "https://api.app.example" + "/nda/pending";

				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();

				Log.i(TAG, "loggedUserId present:" + (loggedUserId != null));

				// Same mapping as the list branch, but the result goes under "countryList" instead
				// of "ndaList", so the receiver must pick the key by response_action.
				ArrayList<Country> countryList = getData(url, loggedUserId);

				if (countryList == null || countryList.isEmpty()) {
					b.putString("results", "failed");
					b.putString("message",
							"You have no message history to show");
					receiver.send(2, b);
				} else {
					b.putString("results", "success");
					b.putString("message", "success");
					Log.d(TAG, "countryList: " + countryList.size());
					b.putParcelableArrayList("countryList", countryList);
					receiver.send(1, b);
				}
			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}// end try catch
		} else if ("nda.approve".equals(intent
				.getAction())) {

			// Identifies the NDA in the approve path; a missing extra becomes "null" in the URL.
			String ndaid = bundle.getString("ndaid");

			try {
				String url = "https://api.app.example" + "/nda/approve/"
						+ ndaid;
				Log.d(TAG, "url: " + url);
				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();

				// postData is given no pairs, so it sets no request entity.
				TalveraUserSignupServerResponse serverResponse = postData(url, loggedUserId, null);
				if (serverResponse == null) {
					b.putString("results", "failed");
					b.putString("message", "A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (serverResponse.getCode() != null
						&& serverResponse.getCode().intValue() == 500) {
					b.putString("results", "failed");
					b.putString("message", serverResponse.getMessage());
					Log.i(TAG, "NDAService.Error="
							+ serverResponse.getMessage());
					receiver.send(2, b);
				} else {
					// Same success rule as the send branch: a status of exactly "success" is
					// required.
					if (serverResponse.getStatus() != null
							&& serverResponse.getStatus().equals("success")) {

						b.putString("results", "success");
						b.putString("message", "NDA Approved successfully");

						receiver.send(1, b);
					} else {
						b.putString("results", "failed");
						b.putString("message",
								"Error occured while approving the NDA.");
						receiver.send(2, b);
					}
				}
			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}// end try catch
		} else if ("nda.reject".equals(intent
				.getAction())) {

			// Reject mirrors approve and differs only in the path segment and the reply messages.
			String ndaid = bundle.getString("ndaid");

			try {
				String url = "https://api.app.example" + "/nda/reject/"
						+ ndaid;
				Log.d(TAG, "url: " + url);
				String loggedUserId = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getLoggedUser_Authorization_token();

				// Same POST and response handling as approve.
				TalveraUserSignupServerResponse serverResponse = postData(url, loggedUserId, null);
				if (serverResponse == null) {
					b.putString("results", "failed");
					b.putString("message", "A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (serverResponse.getCode() != null
						&& serverResponse.getCode().intValue() == 500) {
					b.putString("results", "failed");
					b.putString("message", serverResponse.getMessage());
					Log.i(TAG, "NDAService.Error="
							+ serverResponse.getMessage());
					receiver.send(2, b);
				} else {
					if (serverResponse.getStatus() != null
							&& serverResponse.getStatus().equals("success")) {

						b.putString("results", "success");
						b.putString("message", "NDA Reject successfully");

						receiver.send(1, b);
					} else {
						b.putString("results", "failed");
						b.putString("message",
								"Error occured while rejecting the NDA.");
						receiver.send(2, b);
					}
				}
			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}// end try catch
		}
	}// end onHandleIntent

	/**
	 * A JSON object body becomes a TalveraMyContactsServerResponse through Gson; a JSON array is
	 * parsed as a list of User maps only to log its size and yields a new, unfilled response
	 * object; no entity yields null.
	 */
	private TalveraMyContactsServerResponse putData(String url,
			String authToken, List<NameValuePair> nameValuePairs) {

		// The client comes from HttpClientFactory and is shared with getData and postData.
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
		Log.d(TAG, "url: " + url);

		try {

			HttpPut httpPut = new HttpPut(url);
			httpPut.setHeader("Content-Type", "application");
			httpPut.setHeader("Accept", "JSON");

			// The header is added only when a token exists, so requests without a logged user go
			// out unauthenticated.
			if (authToken != null) {
				httpPut.setHeader("X-Authorization-Token", authToken);
			}// end if

			// A form entity is attached only for a non-null, non-empty list.
			if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
				httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}// end if

			HttpResponse response = httpclient.execute(httpPut);
			HttpEntity resEntity = response.getEntity();
			TalveraMyContactsServerResponse serverResponse = null;
			if (resEntity != null) {
				// EntityUtils.toString consumes the entity stream, so the body is read once and
				// kept as a string for both parse checks.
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
			}// end if

			return serverResponse;
		} catch (ClientProtocolException e) {
			// Each failure type maps to its own code (100, 101, 102, 103 or 106) and is rethrown
			// as TalveraException, which needs no throws clause here and is caught by the branches
			// in onHandleIntent.
			e.printStackTrace();
			throw new TalveraException(
					100,
					"Error Occurred while processing the request");

		} catch (IllegalArgumentException e) {
			// HttpPut raises IllegalArgumentException for a URL it cannot parse, which this maps
			// to code 101.
			e.printStackTrace();
			throw new TalveraException(
					101,
					"Invalid user inputs");
		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(
					102,
					"Error connecting to remote server");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					103,
					"Error connecting to remote server");
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					106,
					"Error Occurred while processing the request");
		}
	}// end putData

	/**
	 * Returns countries only from a non-empty JSON object whose keys are ids; for example,
	 * {"7":{...},"9":{...}} gives two Country items with ids "7" and "9", while an empty object,
	 * an array or a missing entity all return null.
	 */
	private ArrayList<Country> getData(String url, String authToken) {

		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		Log.d(TAG, "url: " + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("Accept", "JSON");

			if (authToken != null) {
				httpGet.setHeader("X-Authorization-Token", authToken);
			}// end if

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);

				JsonParser parser = new JsonParser();

				// Incoming response is a json object
				if (parser.parse(resp).isJsonObject()) {

					// Incoming response is a map of country objects
					Type mapType = new TypeToken<Map<String, Country>>() {
					}.getType();

					// Gson maps each value to a Country; the ids exist only as map keys.
					Map<String, Country> countryMap = new Gson().fromJson(resp,
							mapType);

					ArrayList<Country> countryList = new ArrayList<Country>();
					if (countryMap != null && !countryMap.isEmpty()) {
						for (Map.Entry<String, Country> entry : countryMap
								.entrySet()) {
							Country countryObj = entry.getValue();
							// The key overwrites any id the value carried, so every item's id
							// matches its key.
							countryObj.setCountryId(entry.getKey());
							countryList.add(countryObj);
						}

						Log.i("Search RESPONSE", "searchResultList.size()"
								+ countryMap);

						// A new list holding the same Country objects is returned.
						return new ArrayList<Country>(countryList);

					}
				}// end if

			}// end if

			// Reached for no entity, a non-object body or an empty object; callers treat null as
			// an empty result.
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new TalveraException(
					100,
					"Error Occurred while processing the request");

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(
					101,
					"Invalid user inputs");
		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(
					102,
					"Error connecting to remote server");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					103,
					"Error connecting to remote server");
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					106,
					"Error Occurred while processing the request");
		}
	}// end getData

	/**
	 * Like putData, but it attaches a form entity for any non-null list, even an empty one, and
	 * maps object bodies to TalveraUserSignupServerResponse.
	 */
	private TalveraUserSignupServerResponse postData(String url,
			String authToken, List<NameValuePair> nameValuePairs) {

		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
		Log.d(TAG, "url: " + url);

		try {

			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "application");
			httpPost.setHeader("Accept", "JSON");

			// Unlike putData, an empty list still sets an entity; callers here pass null, so no
			// body is sent.
			if (nameValuePairs != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}// end if

			if (authToken != null) {
				httpPost.setHeader("X-Authorization-Token", authToken);
			}// end if

			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			TalveraUserSignupServerResponse serverResponse = null;
			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);

				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();

				// The body is parsed up to twice, once per check; a string that is not JSON throws
				// JsonParseException, which becomes code 106.
				if (parser.parse(resp).isJsonObject()) {
					serverResponse = gson.fromJson(resp,
							TalveraUserSignupServerResponse.class);
				} else if (parser.parse(resp).isJsonArray()) {
					Type listType = new TypeToken<ArrayList<Map<String, User>>>() {
					}.getType();
					ArrayList<Map<String, User>> searchResultList = new Gson()
							.fromJson(resp, listType);

					Log.i("NDA RESPONSE", "searchResultList.size()"
							+ searchResultList.size());
					// The array content is not kept; the caller gets a response with no fields set
					// from the body.
					serverResponse = new TalveraUserSignupServerResponse();
				}
			}// end if

			return serverResponse;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new TalveraException(
					100,
					"Error Occurred while processing the request");

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(
					101,
					"Invalid user inputs");
		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(
					102,
					"Error connecting to remote server");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					103,
					"Error connecting to remote server");
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					106,
					"Error Occurred while processing the request");
		}
	}// end postData

	/**
	 * IntentService stops itself once its queue is empty; this override only logs that moment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "SERVICE DESTROY");
	}

}
