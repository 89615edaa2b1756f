/*
 * Asks the backend to start password recovery for an email address and reports the outcome to the
 * ResultReceiver sent with the intent. onHandleIntent builds the request URL and calls
 * doPasswordRecovery, which performs a GET and parses a JSON object reply into
 * TalveraForgetPasswordServerResponse. A missing reply, a reply with any error code, or a
 * TalveraException is sent with result code 2. Otherwise the server's result text is sent with
 * code 1.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.exception.TalveraException;
import com.talvera.server.response.TalveraForgetPasswordServerResponse;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ForgotPasswordService extends IntentService {

	ResultReceiver receiver = null;
	final String TAG = ForgotPasswordService.class.getSimpleName();

	public ForgotPasswordService() {
		super("ForgotPasswordService");
	}

	public ForgotPasswordService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		receiver = intent.getParcelableExtra("receiver");
		Bundle b = new Bundle();
		Bundle bundle = intent.getExtras();
		b.putString("response_action", intent.getAction());
		Log.d(TAG, "Action: " + intent.getAction());

		if ("password.recovery".equals(intent.getAction())) {
			try {
				String passwordRecoveryEmail = bundle
						.getString("passwordRecoveryEmail");

				String url = "http://api.backend.example/passwordrecovery/"
						+ Uri.encode(passwordRecoveryEmail);

				TalveraForgetPasswordServerResponse forgetPasswordResponse = doPasswordRecovery(url);

				if (forgetPasswordResponse == null) {
					b.putString("results", "failed");
					b.putString("message", "A general error has occurred, please try again later...");
					receiver.send(2, b);
				} else {
					// Any non-null code counts as a failure, not only 500, and the server's
					// message is passed on.
					if (forgetPasswordResponse != null
							&& forgetPasswordResponse.getCode() != null) {
						b.putString("results", "failed");
						b.putString("message", forgetPasswordResponse.getMessage());
						receiver.send(2, b);
					} else {
						b.putString("results", "success");
						// On success the server's result text becomes the message sent to the
						// receiver.
						b.putString("message", forgetPasswordResponse.getResult());
						receiver.send(1, b);
					}
				}

			} catch (TalveraException e) {
				// Only "message" is set here, with no "results" entry.
				b.putString("message", e.getErrorMessage());
				receiver.send(2, b);
			}
		}
	}

	/**
	 * Returns null when there is no body or the body is not a JSON object. Transport and parse
	 * errors become TalveraException with codes 100 to 106, and no auth header is sent.
	 */
	private TalveraForgetPasswordServerResponse doPasswordRecovery(String url) {

		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		Log.d(TAG, "url: " + url);
		HttpEntity resEntity;
		HttpResponse httpResponse;
		TalveraForgetPasswordServerResponse serverResponse;

		try {

			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");
			httpGet.setHeader("Accept", "JSON");

			httpResponse = httpclient.execute(httpGet);

			resEntity = httpResponse.getEntity();
			serverResponse = null;

			if (resEntity != null) {
				String resp = EntityUtils.toString(resEntity);
				Log.i(TAG, resp);
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				JsonParser parser = new JsonParser();
				if (parser.parse(resp).isJsonObject()) {
					serverResponse = gson.fromJson(resp,
							TalveraForgetPasswordServerResponse.class);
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
			throw new TalveraException(106,
					"Error Occurred while processing the request");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "SERVICE DESTROY");
	}
}
