/*
 * Loads the skill catalogue on a background worker and posts it to a ResultReceiver taken from the
 * intent. onHandleIntent acts only on "commonservice.getskills". It calls getData, which GETs the
 * skills endpoint and parses the body into a TalveraCommonServiceServerResponse, then packs the
 * skills, the action and a results flag into a Bundle for the receiver. getData accepts either a
 * JSON object of id-to-skill entries or a JSON array of such objects. Transport and parse errors
 * are rethrown as TalveraException, and onHandleIntent turns them into failure results.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.dto.Skill;
import com.talvera.exception.TalveraException;
import com.talvera.server.response.TalveraCommonServiceServerResponse;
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

public class TalveraCommonService extends IntentService {

	/**
	 * Package-private and replaced by every handled intent.
	 */
	ResultReceiver receiver = null;
	/**
	 * Uses the class literal, so subclasses still log as TalveraCommonService.
	 */
	final String TAG = TalveraCommonService.class.getSimpleName();

	public TalveraCommonService() {
		super("TalveraCommonService");
	}

	public TalveraCommonService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The caller must provide its ResultReceiver under the "receiver" extra.
		receiver = intent.getParcelableExtra("receiver");
		Bundle b = new Bundle();
		// The action is echoed so the receiver can match the reply to its request.
		b.putString("response_action", intent.getAction());
		String url;
		Log.d(TAG, "Action: " + intent.getAction());
		TalveraCommonServiceServerResponse commonResponse;
		// Result codes: 1 = success, 2 = failure
		if ("commonservice.getskills".equals(intent.getAction())) {
			try {
				url = "http://api.service.example/skills";
				// The action is passed on because getData chooses how to parse the body from it.
				commonResponse = getData(url,"commonservice.getskills");

				// Null means there was no entity, or the body was neither a JSON object nor a JSON
				// array.
				if (commonResponse == null) {
					b.putString("results", "failed");
					b.putString("message",
							"A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else {
					// getSkillList creates an empty list when none was set, so a response without
					// skills reaches the "Empty Skill List" branch rather than failing.
					ArrayList<Skill> skillList = commonResponse.getSkillList();

					if (commonResponse != null && commonResponse.getCode()!=null) {
						b.putString("results", "success");
						b.putString("message", commonResponse.getMessage());
						receiver.send(1, b);
					}
					if (skillList == null || skillList.isEmpty()) {
						b.putString("results", "failed");
						b.putString("message", "Empty Skill List");
						receiver.send(2, b);
					} else {
						b.putString("results", "success");
						b.putString("message", "success");
						Log.d(TAG, "countryList: " + skillList.size());
						// putParcelableArrayList requires Skill to be Parcelable, which the
						// compiler checks through the list's type.
						b.putParcelableArrayList("skillList", skillList);
						receiver.send(1, b);
					}
				}

			} catch (TalveraException e) {
				// Failures from getData arrive already wrapped; only the message and the action
				// are sent, with no "results" key.
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		}
	}


	/**
	 * The action decides how the body is parsed. For "commonservice.getskills" it is read as a map
	 * from skill id to Skill; otherwise it is read as a whole TalveraCommonServiceServerResponse.
	 */
	private TalveraCommonServiceServerResponse getData(String url,String action) {
		// Stays null if there is no entity or the body is neither a JSON object nor a JSON array.
		TalveraCommonServiceServerResponse serverResponse = null;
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
				// This Gson instance serves only the whole-response branch; the skill-map branches
				// each create a plain new Gson().
				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();
				// A body that is not an object is parsed a second time by the array check below.
				if (parser.parse(resp).isJsonObject()) {

					serverResponse = new TalveraCommonServiceServerResponse();
					// Only the skills action reads the object as id-to-Skill entries, e.g.
					// {"s1":{...},"s2":{...}} gives two skills with ids "s1" and "s2".
					if ("commonservice.getskills".equals(action)) {

						Type mapType = new TypeToken<Map<String, Skill>>() {
						}.getType();
						Map<String, Skill> skillMap = new Gson().fromJson(resp,
								mapType);
						ArrayList<Skill> skillList = new ArrayList<Skill>();
						// An empty object leaves the skill list unset, so the caller later sees an
						// empty list from the lazy getter.
						if (skillMap != null && !skillMap.isEmpty()) {
							for (Map.Entry<String, Skill> entry : skillMap
									.entrySet()) {
								Skill skillObj = entry.getValue();
								// The skill id exists only as the key, so it is copied onto the
								// value.
								skillObj.setSkillId(entry.getKey());
								skillList.add(skillObj);
							}
							Log.i(TAG, "skill.size()" + skillList.size());
							serverResponse.setSkillList(skillList);
							
						}
						
					} else {
						// Other actions replace the fresh response with one Gson builds from the
						// whole body, including fields declared in the base response class.
						serverResponse = gson.fromJson(resp,
								TalveraCommonServiceServerResponse.class);
					}
				} else if (parser.parse(resp).isJsonArray()) {
					Type listType = new TypeToken<ArrayList<Map<String, Skill>>>() {
					}.getType();
					ArrayList<Map<String, Skill>> searchResultList = new Gson()
							.fromJson(resp, listType);
					Log.i(TAG, "skill.size()" + searchResultList.size());
					serverResponse = new TalveraCommonServiceServerResponse();
					for (Map<String, Skill> skillMap : searchResultList) {
						for (Map.Entry<String, Skill> entry : skillMap.entrySet()) {
							entry.getValue().setSkillId(entry.getKey());
							// Adds through getSkillList, which creates the list on first use.
							serverResponse.getSkillList().add(entry.getValue());
						}
					}

				}

			} else {
				serverResponse = null;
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
		// Reached without an exception; the value can still be null, as described for the
		// declaration above.
		return serverResponse;
	}

	@Override
	public void onDestroy() {
		// IntentService stops itself once its queue is empty, so this marks the end of a batch of
		// work.
		super.onDestroy();
		Log.e(TAG, "SERVICE DESTROY");
	}
}
