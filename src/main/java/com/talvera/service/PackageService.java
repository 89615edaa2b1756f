/*
 * Fetches service packages with GET requests that carry no authorization header and stores the
 * results in the shared TalveraApplicationContext rather than in the reply. onHandleIntent reads
 * the action and a ResultReceiver from the intent, then calls getData with the action name.
 * getData uses that name to choose how a JSON object body is mapped: "package.all" yields a list
 * of PackageDTO with ids taken from the keys, and "package.more.detail" yields a map of details.
 * Replies carry response_action, results and message, with code 1 for success and 2 for failure,
 * and after code 1 the receiver reads the data from the application context.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.TalveraApplicationContext;
import com.talvera.dto.PackageDTO;
import com.talvera.dto.Skill;
import com.talvera.exception.TalveraException;
import com.talvera.server.response.TalveraPackageServiceServerResponse;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class PackageService extends IntentService {

	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Set from the "receiver" extra on every onHandleIntent call; every reply from that call goes
	 * to it.
	 */
	private ResultReceiver receiver = null;
	static final int MAX_RESULT = 10;

	public PackageService() {
		super("PackageService");
	}

	public PackageService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The caller must supply a ResultReceiver under "receiver", because every branch replies
		// through it.
		receiver = intent.getParcelableExtra("receiver");
		Bundle b = new Bundle();
		Bundle bundle = intent.getExtras();
		// Echoing the action lets a shared receiver match each reply to its request.
		b.putString("response_action", intent.getAction());
		Log.d(TAG, "Action: " + intent.getAction());

		if ("package.all".equals(intent.getAction())) {

			try {
				String url = "http://api.app.example" + "/package";
				// The action string is passed through so getData knows which mapping to apply.
				TalveraPackageServiceServerResponse packageResponse = getData(url, "package.all");

				if (packageResponse == null) {
					b.putString("results", "failed");
					b.putString("message",
							"A general error has occurred, please try again later...");
					receiver.send(2, b);
					// Stops here because every later step reads fields of the response.
					return;
				} else if (packageResponse != null
						&& packageResponse.getCode() != null) {
					b.putString("results", "success");
					b.putString("message", packageResponse.getMessage());
					receiver.send(2, b);
				}

				// getData sets this list only for a non-empty JSON object; otherwise the response
				// class's own value for the field is what gets checked here.
				ArrayList<PackageDTO> packageList = packageResponse.getPackageList();

				if (packageList == null) {
					b.putString("results", "failed");
					b.putString("message",
							"A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else if (packageList.isEmpty()) {
					b.putString("results", "failed");
					b.putString("message",
							"Empty Package List.");
					receiver.send(2, b);
				}else {
					b.putString("results", "success");
					b.putString("message", "success");
					Log.d(TAG, "packageList: " + packageList.size());
					// The list is stored in the application context, not in the bundle, so a reply
					// with code 1 carries only status text.
					TalveraApplicationContext
					.getTalveraApplicationContext().setPackageList(packageList);
					receiver.send(1, b);
				}
			} catch (TalveraException e) {
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}// end try catch
		} else if ("package.more.detail".equals(intent
				.getAction())) {
			try {
				// Appended to the path as is; a missing extra becomes the text "null".
				String serviceId = bundle.getString("serviceId");
				String url = "http://api.app.example" + "/package/" + serviceId;

				TalveraPackageServiceServerResponse packageResponse = getData(url, "package.more.detail");

				if (packageResponse == null) {
					b.putString("results", "failed");
					b.putString("message",
							"A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else {
					// getData fills the details map only for a JSON object body; an array body
					// gives a response with no details set.
					Map<String, PackageDTO> packageProfile = packageResponse
							.getPackageDetails();

					if (packageResponse != null
							&& packageResponse.getCode() != null) {
						b.putString("results", "success");
						b.putString("message", packageResponse.getMessage());
						receiver.send(2, b);
					} else if (!packageProfile.isEmpty()) {
						// Takes the first entry in the map's iteration order; for a one-entry
						// body, that entry is the requested package.
						PackageDTO packageServiceProfile = packageProfile
								.values().iterator().next();
						Log.i(TAG, "serverResponse.getUserProfile().getName="
								+ packageServiceProfile.getName());
						b.putString("results", "success");
						b.putString("message", "success");
						// The profile is stored in the application context for the screen that
						// receives code 1 to read.
						TalveraApplicationContext
								.getTalveraApplicationContext()
								.setPackageServiceProfile(packageServiceProfile);
						Log.i(TAG, "success");

						receiver.send(1, b);
					} else {
						b.putString("results", "failed");
						b.putString("message",
								"A general error has occurred, please try again later...");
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
	 * Sends an unauthenticated GET and builds the response by action: for a JSON object,
	 * "package.all" produces a list, "package.more.detail" produces a details map, and any other
	 * action maps the whole object onto the response class; an array body yields an empty
	 * response, and a missing entity yields null.
	 */
	private TalveraPackageServiceServerResponse getData(String url,
			String action) {

		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		Log.d(TAG, "url: " + url);

		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("Accept", "JSON");

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity resEntity = response.getEntity();
			TalveraPackageServiceServerResponse serverResponse = null;
			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i(TAG, resp);

				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();

				if (parser.parse(resp).isJsonObject()) {

					// A fresh response object is filled field by field below rather than mapped
					// from the body.
					serverResponse = new TalveraPackageServiceServerResponse();
					if ("package.all".equals(action)) {

						// For example, {"3":{...},"5":{...}} gives two PackageDTO items whose
						// package ids are "3" and "5".
						Type mapType = new TypeToken<Map<String, PackageDTO>>() {
						}.getType();

						Map<String, PackageDTO> servicePackageMap = new Gson().fromJson(resp,
								mapType);

						ArrayList<PackageDTO> servicePackageList = new ArrayList<PackageDTO>();
						if (servicePackageMap != null
								&& !servicePackageMap.isEmpty()) {
							for (Map.Entry<String, PackageDTO> entry : servicePackageMap
									.entrySet()) {
								PackageDTO packageObj = entry
										.getValue();
								packageObj.setPackageId(entry.getKey());
								servicePackageList.add(packageObj);
							}
							Log.i(TAG, "servicePackageList.size()"
									+ servicePackageList.size());
							// The list is set only when the map has entries, so an empty object
							// leaves the field as the response class initialises it.
							serverResponse.setPackageList(servicePackageList);
						}
					} // end if for package all
					else if ("package.more.detail"
							.equals(action)) {
						Type listType = new TypeToken<Map<String, PackageDTO>>() {
						}.getType();
						
						Map<String,PackageDTO> packageProfile = new Gson()
								.fromJson(resp, listType);
						Log.i(TAG, "PackageDTO.size()" + packageProfile.size());
						serverResponse.setPackageDetails(packageProfile);
					} else {
						// onHandleIntent passes only the two actions above, so this branch is not
						// reached from this class.
						serverResponse = gson.fromJson(resp,
								TalveraPackageServiceServerResponse.class);
					}
				}// end if
				else if (parser.parse(resp).isJsonArray()) {
					// The array is parsed only to log its size; the caller receives an empty
					// response.
					Type listType = new TypeToken<ArrayList<Map<String, Skill>>>() {
					}.getType();

					ArrayList<Map<String, Skill>> searchResultList = new Gson()
							.fromJson(resp, listType);

					Log.i(TAG, "skill.size()" + searchResultList.size());
					serverResponse = new TalveraPackageServiceServerResponse();
				}
			}// end if

			return serverResponse;
		} catch (ClientProtocolException e) {
			// Each failure type maps to its own code (100, 101, 102, 103 or 106) and is rethrown
			// as TalveraException for the branches in onHandleIntent to report.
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
	 * IntentService stops itself after its queue empties; this override only logs that moment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "SERVICE DESTROY");
	}

}
