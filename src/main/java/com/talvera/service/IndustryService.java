/*
 * Fetches the country list from the backend and hands it to the ResultReceiver sent with the
 * intent. For the "getAllCountries" action, getCountryList performs a GET and reads a JSON object
 * whose keys become country ids. It returns Country objects with each key copied into its id. A
 * null or empty list is reported with code 2; otherwise the list goes into the bundle under
 * "countryList" with code 1.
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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class IndustryService extends IntentService {

	private final String TAG = getClass().getSimpleName();
	private ResultReceiver receiver = null;

	public IndustryService() {
		super("IndustryService");
	}

	public IndustryService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		receiver = intent.getParcelableExtra("receiver");
		Bundle b = new Bundle();
		b.putString("response_action", intent.getAction());
		Log.d(TAG, "Action: " + intent.getAction());

		if ("getAllCountries".equals(intent.getAction())) {
			try {
				String url = "http://api.backend.example/location/countries";
				ArrayList<Country> countryList = getCountryList(url);

				// Null covers no body, a non-object body and an empty object, so all three are
				// reported as an empty list.
				if (countryList == null || countryList.isEmpty()) {
					b.putString("results", "failed");
					b.putString("message", "Empty Country List");
					receiver.send(2, b);
				} else {
					b.putString("results", "success");
					b.putString("message", "success");
					Log.d(TAG, "countryList: " + countryList.size());
					// Country must be Parcelable for this call; the receiver reads the list back
					// under "countryList".
					b.putParcelableArrayList("countryList", countryList);
					receiver.send(1, b);
				}
			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		}
	}

	/**
	 * Returns null unless the body is a non-empty JSON object; request and parse failures become
	 * TalveraException codes 100 to 106.
	 */
	private ArrayList<Country> getCountryList(String url) {
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		HttpEntity resEntity;
		HttpResponse response;
		ArrayList<Country> countryList;
		Map<String, Country> countryMap;
		Log.d(TAG, "url: " + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("Accept", "JSON");

			response = httpclient.execute(httpGet);

			resEntity = response.getEntity();

			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);
				JsonParser parser = new JsonParser();
				if (parser.parse(resp).isJsonObject()) {
					Type mapType = new TypeToken<Map<String, Country>>() {
					}.getType();

					countryMap = new Gson().fromJson(resp, mapType);
					countryList = new ArrayList<Country>();
					// For example, {"a":{...},"b":{...}} yields two Country objects with ids "a"
					// and "b", in the map's iteration order.
					if (countryMap != null && !countryMap.isEmpty()) {
						Iterator<Entry<String, Country>> it = countryMap
								.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<String, Country> entry = it.next();
							Country countryObj = entry.getValue();
							// The id exists only as the JSON key, so it is copied into each
							// Country before the Country is listed.
							countryObj.setCountryId(entry.getKey());
							countryList.add(countryObj);
					    }
						
						Log.i("Search RESPONSE",
								"searchResultList.size()" + countryMap);
						// A copy of the filled list is returned.
						return new ArrayList<Country>(countryList);
						
					} else
						return null;
				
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
			throw new TalveraException(102, "Error connecting to remote server");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(103, "Error connecting to remote server");
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(106,
					"Error Occurred while processing the request");
		}
		// Reached when there is no body or the body is not a JSON object.
		return null;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "SERVICE DESTROY");
	}

}
