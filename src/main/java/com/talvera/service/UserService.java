/*
 * Runs user account requests on a background worker: each incoming intent's action picks one of
 * six flows (sign-up, profile update, login, logoff, current-user details, other-user details).
 * Each flow builds a request, calls one of three HTTP helpers and replies through the caller's
 * ResultReceiver with code 1 or 2 and a bundle holding the action, a results flag and a message.
 * The helpers send a multipart POST, a form-encoded PUT or a GET, parse the JSON reply with Gson
 * and turn transport and parse errors into an application exception carrying a message, which
 * every flow catches. State is shared through the application context singleton: login stores the
 * authorization token that later flows send as a header, and the details flows store the fetched
 * profile, so login has to succeed before logoff or either details call can send a token.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talvera.TalveraApplicationContext;
import com.talvera.dto.User;
import com.talvera.dto.UserProfile;
import com.talvera.exception.TalveraException;
import com.talvera.server.response.TalveraAuthenticationServerResponse;
import com.talvera.server.response.TalveraBaseServerResponse;
import com.talvera.server.response.TalveraUserProfileServerResponse;
import com.talvera.server.response.TalveraUserSignupServerResponse;
import com.talvera.utils.CommonUtils;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it queues incoming intents and handles them one at a time on a single worker
 * thread, so within this service the receiver field and the shared context are written by one flow
 * at a time.
 */
public class UserService extends IntentService {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Replaced at the start of every intent, so each reply goes to the receiver of the intent
     * being handled at that moment.
     */
    private ResultReceiver receiver = null;

    /**
     * No-argument constructor that the platform uses to create the service; the name passed up
     * labels the worker thread.
     */
    public UserService() {
        super("UserService");
    }

    /**
     * Lets a subclass pick its own worker thread name.
     */
    public UserService(String name) {
        super(name);
    }

    /**
     * Dispatches on the intent action; an action matching none of the branches sends nothing back.
     * The branches share one order of checks: a server code of 500 comes first and forwards the
     * server's own message, then the branch's own success marker is tested, and anything else gets
     * a fixed failure text.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // The caller must put its ResultReceiver under the key receiver; every branch sends its
        // reply to it.
        receiver = intent.getParcelableExtra("receiver");

        // Reply bundle filled by the branch and sent with code 1 next to results=success or code 2
        // next to results=failed.
        Bundle b = new Bundle();

        // Request extras: the User parcels, login credentials, image path and profile id are read
        // from here.
        Bundle bundle = intent.getExtras();
        String url = null;
        // Every reply carries the action under response_action, so one receiver can tell apart
        // replies to several actions.
        b.putString("response_action", intent.getAction());
        Log.d(TAG, "Action: " + intent.getAction());

        //clearing possible existing UserProfile object in the shared context.
        TalveraApplicationContext.getTalveraApplicationContext().setUserProfile(null);

        // Sign-up: reads the User parcel under newUser and sends its fields as a form-encoded PUT
        // without a token; when the parcel is missing the branch ends without any reply.
        if ("user.insertuser".equals(intent.getAction())) {
            url = "http://api.partner-network.example/user";
            User newUser = bundle.getParcelable("newUser");
            if (newUser != null) {

                try {
                    String user_type = newUser.getUser_type();
                    String user_name = newUser.getUser_name();
                    String user_email = newUser.getUser_email();
                    String user_pwd = newUser.getUser_pwd();

                    String user_mobile = newUser.getUser_mobile();
                    String address_country_id = newUser.getAddress_country_id();
                    String address_postcode = newUser.getAddress_postcode();
                    Double latitude = newUser.getLatitude();
                    Double longitude = newUser.getLongitude();
                    String skills = newUser.getSkills();
                    String intersets = newUser.getIntersets();
                    String linkedin = newUser.getLinkedin();

                    // The pair names are the server's form field names, including the spelling
                    // intersets, so they must not be renamed on this side alone.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Log.d(TAG, "address_country_id: " + address_country_id);
                    nameValuePairs.add(new BasicNameValuePair("user_type", user_type));
                    nameValuePairs.add(new BasicNameValuePair("user_name", user_name));
                    nameValuePairs.add(new BasicNameValuePair("user_email", user_email));
                    nameValuePairs.add(new BasicNameValuePair("user_password", user_pwd));
                    nameValuePairs.add(new BasicNameValuePair("user_mobile", user_mobile));
                    nameValuePairs.add(new BasicNameValuePair("address_country_id", address_country_id));
                    nameValuePairs.add(new BasicNameValuePair("address_postcode", address_postcode));
                    nameValuePairs.add(new BasicNameValuePair("skills", skills));
                    nameValuePairs.add(new BasicNameValuePair("intersets", intersets));
                    nameValuePairs.add(new BasicNameValuePair("linkedin", linkedin));
                    // Coordinates of exactly 0 are left out of the sign-up request, so a user at
                    // latitude 0.0 sends no latitude field at all.
                    if (latitude != 0) {
                        nameValuePairs.add(new BasicNameValuePair("latitude", latitude.toString()));
                    }
                    if (longitude != 0) {
                        nameValuePairs.add(new BasicNameValuePair("longitude", longitude.toString()));
                    }

                    Log.d(TAG, "url: " + url);
                    // The auth argument is null, so putData adds no X-Authorization-Token header;
                    // sign-up does not need a login.
                    TalveraUserSignupServerResponse talveraServerResponse = putData(url, null, nameValuePairs);
                    // A code of 500 in the parsed reply means the server rejected the request, and
                    // its message is forwarded as is.
                    if (talveraServerResponse != null && talveraServerResponse.getCode() != null && talveraServerResponse.getCode() == 500) {
                        b.putString("results", "failed");
                        b.putString("message", talveraServerResponse.getMessage());
                        Log.i(TAG, "UserService.Error=" + talveraServerResponse.getMessage());

                        receiver.send(2, b);
                    } else if (talveraServerResponse != null && talveraServerResponse.getId() != null) {
                        // Sign-up counts as successful only when the reply carries a user id.
                        b.putString("results", "success");
                        b.putString("message", "Registration Successful");
                        receiver.send(1, b);
                    } else {
                        // Reached when putData returned null (no response body), when the body was
                        // a JSON array (parsed into a response with every field unset), or when
                        // the object held no id.
                        b.putString("results", "failed");
                        b.putString("message", "Registration failed. Contact administrator for support.");
                        receiver.send(2, b);
                    }
                } catch (TalveraException te) {
                    // Only message is set on this path, not results, so a receiver has to rely on
                    // result code 2 to detect the failure.
                    b.putString("message", te.getErrorMessage());
                    receiver.send(2, b);
                }

            }
        } else if ("user.updateuser".equals(intent.getAction())) {
            // Profile update: the sign-up fields plus mini_profile, consultantCategoryId and
            // budgetId, sent as a multipart POST with the stored token; a missing updateUser
            // parcel ends the branch silently.
            url = "http://api.partner-network.example/user";
            User updateUser = bundle.getParcelable("updateUser");
            if (updateUser != null) {

                try {
                    String user_type = updateUser.getUser_type();
                    String user_name = updateUser.getUser_name();
                    String user_email = updateUser.getUser_email();
                    String user_pwd = updateUser.getUser_pwd();
                    String address_country_id = updateUser.getAddress_country_id();
                    String address_postcode = updateUser.getAddress_postcode();
                    Double latitude = updateUser.getLatitude();
                    Double longitude = updateUser.getLongitude();
                    String skills = updateUser.getSkills();
                    String intersets = updateUser.getIntersets();
                    String linkedin = updateUser.getLinkedin();
                    String mini_profile = updateUser.getMini_profile();
                    String consultantCategoryId = updateUser.getConsultantCategoryId();
                    String budgetId = updateUser.getBudgetId();


                    // Optional local file path of a new profile image; when present it is added as
                    // the photo pair, which postData uploads as a file part instead of text.
                    String uploadProfileImgePath = bundle.getString("uploadProfileImgePath");
                    Log.d(TAG, "uploadProfileImgePath: " + uploadProfileImgePath);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Log.d(TAG, "address_country_id: " + address_country_id);
                    Log.d(TAG, "user_name: " + user_name);
                    nameValuePairs.add(new BasicNameValuePair("user_type", user_type));
                    nameValuePairs.add(new BasicNameValuePair("user_name", user_name));
                    nameValuePairs.add(new BasicNameValuePair("user_email", user_email));
                    nameValuePairs.add(new BasicNameValuePair("user_password", user_pwd));
                    nameValuePairs.add(new BasicNameValuePair("user_mobile", updateUser.getUser_mobile()));
                    nameValuePairs.add(new BasicNameValuePair("address_country_id", address_country_id));
                    nameValuePairs.add(new BasicNameValuePair("address_postcode", address_postcode));

                    // Unlike sign-up, both coordinates are always sent here, so 0 goes out as the
                    // text 0.0.
                    nameValuePairs.add(new BasicNameValuePair("latitude", latitude.toString()));
                    nameValuePairs.add(new BasicNameValuePair("longitude", longitude.toString()));
                    nameValuePairs.add(new BasicNameValuePair("skills", skills));
                    nameValuePairs.add(new BasicNameValuePair("intersets", intersets));
                    nameValuePairs.add(new BasicNameValuePair("linkedin", linkedin));
                    nameValuePairs.add(new BasicNameValuePair("mini_profile", mini_profile));
                    nameValuePairs.add(new BasicNameValuePair("consultantCategoryId", consultantCategoryId));
                    nameValuePairs.add(new BasicNameValuePair("budgetId", budgetId));
                    if (uploadProfileImgePath != null) {
                        nameValuePairs.add(new BasicNameValuePair("photo", uploadProfileImgePath));
                    }


                    Log.d(TAG, "url: " + url);
                    // Token stored by a successful login; before login it is null and postData
                    // then sends no token header.
                    String loggedUserId = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();
                    // postData drops any pair whose value is null, so unset profile fields are
                    // left out of the multipart body.
                    TalveraUserSignupServerResponse talveraServerResponse = postData(url, loggedUserId, nameValuePairs);
                    // Same 500 handling as sign-up; the server's message reaches the receiver
                    // unchanged.
                    if (talveraServerResponse != null && talveraServerResponse.getCode() != null && talveraServerResponse.getCode() == 500) {
                        b.putString("results", "failed");
                        b.putString("message", talveraServerResponse.getMessage());
                        Log.i(TAG, "UserService.Error=" + talveraServerResponse.getMessage());

                        receiver.send(2, b);
                    } else if (talveraServerResponse != null && talveraServerResponse.getStatus() != null && talveraServerResponse.getStatus().equals("success")) {
                        // Update success is judged by status equal to success, not by an id as in
                        // sign-up.
                        b.putString("results", "success");
                        b.putString("message", "user Profile update successfully");
                        receiver.send(1, b);
                    } else {
                        b.putString("results", "failed");
                        b.putString("message", "Error occured while updating the user profile.");
                        receiver.send(2, b);
                    }
                } catch (TalveraException te) {
                    b.putString("message", te.getErrorMessage());
                    receiver.send(2, b);
                }

            }
        } else if ("user.authenticate".equals(intent.getAction())) {

            // Credentials become path segments, so they are percent-encoded first; for example a
            // b/c becomes a%20b%2Fc and cannot split the path or start the query.
            final String username = Uri.encode(bundle.getString("username"));
            final String password = Uri.encode(bundle.getString("password"));

            url = "http://api.partner-network.example/user";

            Log.d(TAG, "username: " + username);

            try {

                // Uses the push registration id from the push library as the device token when
                // there is one, otherwise an identifier derived from the device by getDeviceUuid.
                String pushId = PushManager.shared().getPreferences().getPushId();
                com.urbanairship.Logger.info("My Application onCreate - App APID: " + pushId);
                Log.e(TAG, "***********pushId*******************" + pushId);

                String device_token = "";
                if (pushId != null) {
                    device_token = pushId;
                } else {
                    device_token = getDeviceUuid();
                }
                Log.e(TAG, "device_token=" + device_token);

                String device_type = "android";

                // For user ann and push id P the request becomes the base URL plus
                // /authenticate/ann/<encoded password>?device_type=android&device_token=P.
                String parameterString = username + "/" + password + "?device_type=" + device_type + "&device_token=" + device_token;

                StringBuilder sb = new StringBuilder(url);
                sb.append("/authenticate/").append(parameterString);

                // Passing the action as service type makes getData parse a reply without an error
                // code as an authentication response.
                TalveraBaseServerResponse talveraServerResponse = getData(sb.toString(), null, intent.getAction());
                if (talveraServerResponse.getCode() != null && talveraServerResponse.getCode() == 500) {
                    b.putString("results", "failed");
                    b.putString("message", talveraServerResponse.getMessage());
                    Log.i(TAG, "UserService.Error=" + talveraServerResponse.getMessage());
                    receiver.send(2, b);
                } else {
                    // The cast holds because getData builds an authentication response for this
                    // service type whenever the reply carries no error code.
                    TalveraAuthenticationServerResponse authenticationServerResponse = (TalveraAuthenticationServerResponse) talveraServerResponse;
                    b.putString("results", "success");
                    b.putString("message", "success");
                    Log.i(TAG, "success-LoggedUser_Authorization_token received");
                    // The token is kept in the shared context, and logoff, profile update and both
                    // details flows read it back from there for their request header.
                    TalveraApplicationContext.getTalveraApplicationContext().setLoggedUser_Authorization_token(authenticationServerResponse.getAuthorization_token());
                    receiver.send(1, b);
                }

            } catch (TalveraException te) {
                b.putString("message", te.getErrorMessage());
                receiver.send(2, b);
            }

        } else if ("user.logoff".equals(intent.getAction())) {
            // Logoff: a GET on the base URL plus /logoff with the stored token; any reply without
            // code 500 counts as success.
            try {
                url = "http://api.partner-network.example/user";

                final String parameterString = "/logoff";

                StringBuilder sb = new StringBuilder(url);
                sb.append(parameterString);

                // Read from the shared context at call time, so logoff uses whatever token the
                // last successful login stored.
                String loggedUserId = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();

                TalveraBaseServerResponse talveraServerResponse = getData(sb.toString(), loggedUserId, intent.getAction());
                if (talveraServerResponse.getCode() != null && talveraServerResponse.getCode() == 500) {
                    b.putString("results", "failed");
                    b.putString("message", talveraServerResponse.getMessage());
                    Log.i(TAG, "UserService.Error=" + talveraServerResponse.getMessage());

                    receiver.send(2, b);
                } else {
                    b.putString("results", "success");
                    b.putString("message", "success");
                    Log.i(TAG, "success");
                    receiver.send(1, b);
                }
            } catch (TalveraException te) {
                b.putString("message", te.getErrorMessage());
                receiver.send(2, b);
            }
        } else if ("user.getcurrent.user.details".equals(intent.getAction())) {
            // Current-user details: a GET on the base user URL itself with the stored token, so
            // the server picks the user from the token.
            try {
                url = "http://api.partner-network.example/user";

                String loggedUserId = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();

                // The service type passed is user.getuser.details, not this branch's action, so
                // getData parses the reply as a map of profiles keyed by string.
                TalveraBaseServerResponse talveraServerResponse = getData(url, loggedUserId, "user.getuser.details");
                if (talveraServerResponse.getCode() != null && talveraServerResponse.getCode() == 500) {
                    b.putString("results", "failed");
                    b.putString("message", talveraServerResponse.getMessage());
                    Log.i(TAG, "UserService.Error=" + talveraServerResponse.getMessage());

                    receiver.send(2, b);
                } else if (((TalveraUserProfileServerResponse) talveraServerResponse).getUserProfile().isEmpty()) {
                    b.putString("results", "failed");
                    b.putString("message", "A general error has occurred, please try again later...");
                    receiver.send(2, b);
                } else {
                    TalveraUserProfileServerResponse talveraUserProfileServerResponse = (TalveraUserProfileServerResponse) talveraServerResponse;
                    // Only the first value the map yields is used; the map is known to be
                    // non-empty here because the previous branch caught the empty case.
                    UserProfile userProfile = talveraUserProfileServerResponse.getUserProfile().values().iterator().next();
                    Log.i(TAG, "serverResponse.getUserProfile().getName=" + userProfile.getName());

                    b.putString("results", "success");
                    b.putString("message", "success");
                    // Stored as the logged user's profile, a separate slot from the one the
                    // other-user details flow fills and every intent clears.
                    TalveraApplicationContext.getTalveraApplicationContext().setLoggedUserProfile(userProfile);
                    Log.i(TAG, "success");
                    receiver.send(1, b);
                }
            } catch (TalveraException te) {
                b.putString("message", te.getErrorMessage());
                receiver.send(2, b);
            }
        } else if ("user.getuser.details".equals(intent.getAction())) {
            try {
                // The profile id is appended to the URL after a slash; if the extra is absent,
                // string concatenation appends the text null.
                String userProfileId = bundle.getString("userProfileId");
                url = "http://api.partner-network.example/user/";
                url += userProfileId;
                String loggedUserId = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();

                // Sent with the stored token; the action doubles as service type, so getData
                // returns a profile map response.
                TalveraBaseServerResponse talveraServerResponse = getData(url, loggedUserId, intent.getAction());
                if (talveraServerResponse.getCode() != null && talveraServerResponse.getCode() == 500) {
                    b.putString("results", "failed");
                    b.putString("message", talveraServerResponse.getMessage());
                    Log.i(TAG, "UserService.Error=" + talveraServerResponse.getMessage());

                    receiver.send(2, b);
                } else {
                    TalveraUserProfileServerResponse serverResponse = (TalveraUserProfileServerResponse) talveraServerResponse;
                    Map<String, UserProfile> serverUserProfile = serverResponse.getUserProfile();
                    // A null map and an empty map are reported differently: null gets a generic
                    // text, empty forwards the server's message.
                    if (serverUserProfile == null) {
                        b.putString("results", "failed");
                        b.putString("message", "A general error has occurred, please try again later...");
                        receiver.send(2, b);
                    } else if (!serverUserProfile.isEmpty()) {
                        // With several profiles in the map, only the first one the map yields is
                        // stored.
                        UserProfile userProfile = serverUserProfile.values().iterator().next();
                        Log.i(TAG, "serverResponse.getUserProfile().getName=" + userProfile.getName());

                        b.putString("results", "success");
                        b.putString("message", "success");
                        // This slot is cleared at the start of every intent, so the stored profile
                        // holds only until the next request to this service starts.
                        TalveraApplicationContext.getTalveraApplicationContext().setUserProfile(userProfile);
                        Log.i(TAG, "success");
                        receiver.send(1, b);
                    } else {
                        b.putString("results", "failed");
                        b.putString("message", serverResponse.getMessage());
                        Log.i(TAG, "UserService.Error=" + serverResponse.getMessage());

                        receiver.send(2, b);
                    }

                }

            } catch (TalveraException te) {
                b.putString("message", te.getErrorMessage());
                receiver.send(2, b);
            }
        }
    }

    /**
     * Sends the pairs as a browser-compatible multipart POST and parses the reply. It returns null
     * when the response has no body, and throws the application exception for transport, URL or
     * parse errors.
     */
    public TalveraUserSignupServerResponse postData(String url, String auth, List<NameValuePair> nameValuePairs) {

        HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
        TalveraUserSignupServerResponse finalResult = null;
        // A new context is made for each call and handed to execute with this request.
        HttpContext localContext = new BasicHttpContext();


        HttpPost httpPost = new HttpPost(url);

        // The token header is added only when a token is given, so a call before login goes out
        // without it.
        if (auth != null) {
            httpPost.setHeader("X-Authorization-Token", auth);
        }

        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Pairs with a null value are skipped, so an unset field is absent from the body
            // rather than sent empty.
            for (int i = 0; i < nameValuePairs.size(); i++) {
                if (nameValuePairs.get(i).getValue() != null) {

                    // the "photo" entry holds a local file path and is sent as a file part
                    if (nameValuePairs.get(i).getName().equalsIgnoreCase("photo")) {
                        Log.d(TAG, "adding photo to requst:" + nameValuePairs.get(i).getValue());

                        // The value is read as a file path, and the file's contents are uploaded
                        // as the photo part.
                        entity.addPart(nameValuePairs.get(i).getName(), new FileBody(new File(nameValuePairs.get(i).getValue())));
                    } else {
                        // Text parts are encoded as UTF-8, so non-ASCII names and skills keep
                        // their characters.
                        entity.addPart(nameValuePairs.get(i).getName(), new StringBody(nameValuePairs.get(i).getValue(), Charset.forName("UTF-8")));
                    }
                }
            }
            httpPost.setEntity(entity);


            HttpResponse httpResponse = httpclient.execute(httpPost, localContext);
            HttpEntity resEntity = httpResponse.getEntity();

            if (resEntity != null) {
                // Reads the whole body into one string so it can be parsed twice, once to find its
                // shape and once into the target type.
                String resp = EntityUtils.toString(resEntity);
                Log.i(TAG, "RESPONSE:" + resp);

                Gson gson = new GsonBuilder().create();


                JsonParser parser = new JsonParser();

                // A JSON object is mapped onto the response type; a JSON array is only counted in
                // the log and yields a response with every field unset, which both callers report
                // as failure; any other JSON value leaves the result null.
                if (parser.parse(resp).isJsonObject()) {
                    finalResult = gson.fromJson(resp, TalveraUserSignupServerResponse.class);
                } else if (parser.parse(resp).isJsonArray()) {

                    Type listType = new TypeToken<ArrayList<Map<String, User>>>() {
                    }.getType();
                    ArrayList<Map<String, User>> searchResultList = new Gson().fromJson(resp, listType);
                    Log.i("Search RESPONSE", "searchResultList.size()" + searchResultList.size());

                    finalResult = new TalveraUserSignupServerResponse();
                }

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();

            // Each failure kind maps to its own code and a user-facing message; the original
            // exception is only printed to the log.
            throw new TalveraException(100, "Error Occurred while processing the request");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Also covers a malformed URL, which the request constructors reject with
            // IllegalArgumentException.
            throw new TalveraException(101, "Invalid user inputs");
        } catch (IOException e) {
            e.printStackTrace();
            throw new TalveraException(102, "Error connecting to remote server");
        } catch (ParseException e) {
            e.printStackTrace();
            // Raised when the response body cannot be read as text.
            throw new TalveraException(103, "Error connecting to remote server");
        } catch (JsonParseException e) {
            e.printStackTrace();
            // Raised when the body is not valid JSON or does not fit the response type.
            throw new TalveraException(106, "Error Occurred while processing the request");
        }

        return finalResult;
    }


    /**
     * Sends the pairs as an application/x-www-form-urlencoded PUT; a null list sends no body.
     * Response parsing and the exception mapping are the same as in postData, including the null
     * result when there is no body.
     */
    private TalveraUserSignupServerResponse putData(String url, String auth, List<NameValuePair> nameValuePairs) {

        HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
        TalveraUserSignupServerResponse finalResult = null;

        Log.d(TAG, "url: " + url);
        try {
            HttpPut httpput = new HttpPut(url);
            httpput.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpput.setHeader("Accept", "JSON");

            if (nameValuePairs != null) {

                // Only the field names are logged, not their values.
                for (NameValuePair nameValuePair : nameValuePairs) {
                    Log.d(TAG, "nameValuePairs:" + nameValuePair.getName());
                }

                Log.d(TAG, "nameValuePairs: " + nameValuePairs.size());
                httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            // The header is set only when a token is given; sign-up passes null, so it never sends
            // one.
            if (auth != null) {
                httpput.setHeader("X-Authorization-Token", auth);
            }
            // Executed without an explicit context, unlike postData.
            HttpResponse httpResponse = httpclient.execute(httpput);
            HttpEntity resEntity = httpResponse.getEntity();

            if (resEntity != null) {
                String resp = EntityUtils.toString(resEntity);
                Log.i("RESPONSE", resp);

                Gson gson = new GsonBuilder().create();


                JsonParser parser = new JsonParser();

                // Same shape test as in postData: an object is parsed, an array yields an empty
                // response, anything else leaves null.
                if (parser.parse(resp).isJsonObject()) {
                    finalResult = gson.fromJson(resp, TalveraUserSignupServerResponse.class);
                } else if (parser.parse(resp).isJsonArray()) {

                    Type listType = new TypeToken<ArrayList<Map<String, User>>>() {
                    }.getType();
                    ArrayList<Map<String, User>> searchResultList = new Gson().fromJson(resp, listType);
                    Log.i("Search RESPONSE", "searchResultList.size()" + searchResultList.size());

                    finalResult = new TalveraUserSignupServerResponse();
                }


            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();

            throw new TalveraException(100, "Error Occurred while processing the request");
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


        return finalResult;
    }


    /**
     * Sends a GET with the optional token and builds the response type that serviceType asks for.
     * It returns null when the response has no body, and throws the application exception on
     * failure.
     */
    @SuppressWarnings("unchecked")
    private TalveraBaseServerResponse getData(String url, String auth, final String serviceType) {

        HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
        TalveraBaseServerResponse finalResult = null;

        try {
            Log.d(TAG, "url: " + url);
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("Accept", "JSON");
            if (auth != null) {
                httpGet.setHeader("X-Authorization-Token", auth);
            }

            HttpResponse httpResponse = httpclient.execute(httpGet);
            HttpEntity resEntity = httpResponse.getEntity();

            if (resEntity != null) {
                String resp = EntityUtils.toString(resEntity);
                Log.i("RESPONSE", resp);

                // The body must be a JSON object; an array or malformed text throws JSONException,
                // which becomes code 104.
                JSONObject json = new JSONObject(resp);
                Gson gson = new GsonBuilder().create();

                // a non-null code marks an error response from the server
                finalResult = CommonUtils.getInstance().isServerResponseError(json);
                // Only when no error code is set is the body parsed again into the type the caller
                // expects; otherwise the error response from the check is returned as is.
                if (finalResult.getCode() == null) {

                    // Login replies are parsed into the authentication response that carries the
                    // token.
                    if ("user.authenticate".equals(serviceType)) {
                        finalResult = gson.fromJson(json.toString(), TalveraAuthenticationServerResponse.class);
                    } else if ("user.getuser.details".equals(serviceType)) {
                        // Profile replies are a JSON object keyed by string, so a body like
                        // {"12":{...}} yields a map with one entry under key 12.
                        Type listType = new TypeToken<Map<String, UserProfile>>() {
                        }.getType();
                        Map<String, UserProfile> userProfileMap = new Gson().fromJson(resp, listType);
                        Log.i("UserProfile RESPONSE", "UserProfile.size()" + userProfileMap.size());

                        TalveraUserProfileServerResponse finalResponse = new TalveraUserProfileServerResponse();
                        finalResponse.setUserProfile(userProfileMap);
                        finalResult = finalResponse;
                    } else {
                        // Any other service type, such as logoff, gets only the base response
                        // fields.
                        finalResult = gson.fromJson(json.toString(), TalveraBaseServerResponse.class);
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();

            throw new TalveraException(100, "Error Occurred while processing the request");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new TalveraException(101, "Invalid user inputs");
        } catch (IOException e) {
            e.printStackTrace();
            throw new TalveraException(102, "Error connecting to remote server");
        } catch (ParseException e) {
            e.printStackTrace();
            throw new TalveraException(103, "Error connecting to remote server");
        } catch (JSONException e) {
            // Covers a body that is not a JSON object, as noted for the parse above.
            e.printStackTrace();
            throw new TalveraException(104, "Response sent from server is invalid");
        }


        return finalResult;
    }


    /**
     * Builds a UUID from the Android ID, the telephony device id and the SIM serial, so the same
     * device yields the same value on each call while those three stay the same.
     */
    private String getDeviceUuid() {
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing an empty string turns a null id into the text null, so hashCode below always
        // has a string to work on.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits; the device id hash is shifted into the top
        // half of the low 64 bits and ORed with the SIM hash, so device hash 0x2 and SIM hash 0x5
        // give low bits 0x0000000200000005.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();

        Log.e(TAG, "------------------------" + tm.getDeviceId() + "-----" + android_id + "------" + deviceId);

        return deviceId;
    }


    /**
     * An IntentService stops itself once its queue of intents is empty, so this logs after the
     * last queued request has been handled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "SERVICE DESTROY");
    }

}
