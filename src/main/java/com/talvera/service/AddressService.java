/*
 * Fetches the country list in the background and reports it to a ResultReceiver supplied by the
 * caller. An intent with action "getAllCountries" and a "receiver" extra is handled on the
 * IntentService worker thread. onHandleIntent calls getCountryList, which does an HTTP GET, maps
 * the JSON object into Country values and returns them or null. The outcome goes back in one
 * Bundle carrying the action, a results flag and a message, plus the countries on success. Any
 * other action is ignored and nothing is sent.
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

/**
 * Service class to get address details (countries)
 */
public class AddressService extends IntentService {

	/**
	 * Built from getClass(), so a subclass logs under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Overwritten by each handled intent; only the current intent's receiver gets replies.
	 */
	private ResultReceiver receiver = null;

	public AddressService() {
		super("AddressService");
	}

	public AddressService(String name) {
		super(name);

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The caller must put its ResultReceiver under the "receiver" extra; every result for this
		// intent is sent there.
		this.receiver = intent.getParcelableExtra("receiver");
		ArrayList<Country> countryList;
		String url;
		Bundle b = new Bundle();
		// Echoes the action back so the receiver can match the reply to its request.
		b.putString("response_action", intent.getAction());
		Log.d(TAG, "Action: " + intent.getAction());
		// Result codes: 1 = success, 2 = failure
		if ("getAllCountries".equals(intent.getAction())) {
			try {
				url = "http://api.service.example/location/countries";
				countryList = getCountryList(url);
				// Null is the no-data outcome of getCountryList (its final return) and is reported
				// with the general error message.
				if (countryList == null) {
					b.putString("results", "failed");
					b.putString("message","A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (countryList.isEmpty()) {
					b.putString("results", "failed");
					b.putString("message", "Empty Country List");
					receiver.send(2, b);
				} else {
					b.putString("results", "success");
					b.putString("message", "success");
					Log.d(TAG, "countryList: " + countryList.size());
					b.putParcelableArrayList("countryList", countryList);
					receiver.send(1, b);
				}
			} catch (TalveraException e) {
				// The failure bundle carries only the action and the exception's message; no
				// "results" key is set on this path.
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		}
	}

	/**
	 * Each key of the top-level JSON object becomes the id of its Country. For example,
	 * {"a":{...},"b":{...}} gives two countries with ids "a" and "b". Every failure is rethrown as
	 * a TalveraException with code 100, 101, 102, 103 or 106.
	 */
	private ArrayList<Country> getCountryList(String url) {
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
				Log.i(TAG, resp);
				JsonParser parser = new JsonParser();
				// Checks the top-level type first so a JSON array or scalar falls through to the
				// null return instead of being mapped.
				if (parser.parse(resp).isJsonObject()) {
					// The anonymous TypeToken subclass keeps the generic Map<String, Country> type
					// at runtime, so Gson builds Country values rather than plain maps.
					Type mapType = new TypeToken<Map<String, Country>>() {
					}.getType();
					Map<String, Country> countryMap = new Gson().fromJson(
							resp, mapType);
					ArrayList<Country> countryList = new ArrayList<Country>();
					if (countryMap != null && !countryMap.isEmpty()) {
						for (Map.Entry<String, Country> entry : countryMap
								.entrySet()) {
							Country countryObj = entry.getValue();
							// The key is not inside the value object, so it is copied in as the
							// country id.
							countryObj.setCountryId(entry.getKey());
							countryList.add(countryObj);
						}
						Log.i("Country RESPONSE", "countryResultList.size()" + countryList.size());
						return countryList;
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
		// Reached when there is no entity, the body is not a JSON object, or the object is empty.
		return null;
	}

	@Override
	public void onDestroy() {
		// IntentService stops itself once its queued intents are handled, so this log marks the
		// end of a batch of work.
		super.onDestroy();
		Log.e(TAG, "SERVICE DESTROY");
	}

}
