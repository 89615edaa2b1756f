/*
 * Retrieves the country list on a background worker and returns it to a ResultReceiver passed in
 * the intent. Only the "getAllCountries" action does anything. onHandleIntent calls
 * getCountryList, which issues an HTTP GET, maps the top-level JSON object into Country objects
 * keyed by id and returns them or null. It then sends a Bundle with the action, a results flag and
 * a message, with the list attached on success. Transport and parsing errors come back as
 * TalveraException and are sent as failures.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.dto.Country;
import com.talvera.exception.TalveraException;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ConsultantService extends IntentService {

	/**
	 * getClass() gives the runtime class, so subclasses log under their own name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Reassigned by every intent; replies always go to the current intent's receiver.
	 */
	private ResultReceiver receiver = null;

	public ConsultantService() {
		super("ConsultantService");
	}

	public ConsultantService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The caller has to supply its ResultReceiver under the "receiver" extra.
		receiver = intent.getParcelableExtra("receiver");
		ArrayList<Country> countryList;
		String url;
		Bundle b = new Bundle();
		// Putting the action in the bundle lets the receiver match the reply to its request.
		b.putString("response_action", intent.getAction());
		Log.d(TAG, "Action: " + intent.getAction());
		// Result codes: 1 = success, 2 = failure
		if ("getAllCountries".equals(intent.getAction())) {
			try {
				url = "http://api.service.example/location/countries";
				countryList = getCountryList(url);
				// Null covers no body, a body that is not an object, and an empty object; all of
				// these give the "Empty Country List" failure.
				if (countryList == null || countryList.isEmpty()) {
					b.putString("results", "failed");
					b.putString("message", "Empty Country List");
					receiver.send(2, b);
				} else {
					b.putString("results", "success");
					b.putString("message", "success");
					Log.d(TAG, "countryList: " + countryList.size());
					// Putting the list in the bundle requires Country to be Parcelable, which the
					// ArrayList parameter type enforces at compile time.
					b.putParcelableArrayList("countryList", countryList);
					receiver.send(1, b);
				}
			} catch (TalveraException e) {
				// This failure bundle has the action and the error message but no "results" key.
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		}
	}

	/**
	 * Reads the top-level JSON object and turns each entry into a Country whose id is the key. For
	 * example, {"a":{...},"b":{...}} gives ids "a" and "b". Failures become TalveraException with
	 * code 100, 101, 102, 103 or 106.
	 */
	private ArrayList<Country> getCountryList(String url) {
		// Stays null unless the body is a JSON object.
		Map<String, Country> countryMap = null;
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
		Log.d(TAG, "url: " + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("Accept", "JSON");

			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);
				JsonParser parser = new JsonParser();
				// A body that is an array or a scalar skips mapping and reaches the final null
				// return.
				if (parser.parse(resp).isJsonObject()) {
					// An anonymous TypeToken preserves the generic Map<String, Country> type for
					// Gson at runtime.
					Type mapType = new TypeToken<Map<String, Country>>() {
					}.getType();
					countryMap = new Gson().fromJson(resp, mapType);
					ArrayList<Country> countryList = new ArrayList<Country>();
					if (countryMap != null && !countryMap.isEmpty()) {
						for (Map.Entry<String, Country> entry : countryMap
								.entrySet()) {
							Country countryObj = entry.getValue();
							// The country id exists only as the map key, so it is written into the
							// value before the value is listed.
							countryObj.setCountryId(entry.getKey());
							countryList.add(countryObj);
						}
						Log.i("Search RESPONSE",
								"searchResultList.size()" + countryMap);
						// Hands back a fresh ArrayList copied from the built list.
						return new ArrayList<Country>(countryList);
					}
				}
			}
		} catch (ClientProtocolException e) {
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
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs when IntentService stops itself after the queued intents are done.
		Log.e(TAG, "SERVICE DESTROY");
	}

}
