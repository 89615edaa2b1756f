/*
 * Creates test users by sending a sign-up form straight to the backend over HTTP, and logs users
 * in either from another device or through the app's own screens. The call method is the shared
 * HTTP helper behind signUp and token. signUp records each new id under its e-mail in a static
 * map, so id answers only for users made that way. logIn reuses a login screen already shown in
 * the More tab, or else reaches one through openLogin, and then waits for the profile screen.
 */
package com.talvera.host;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talvera.LoginActivity;
import com.talvera.MoreActivity;
import com.talvera.MoreActivityGroup;
import com.talvera.MyProfileActivity;
import com.talvera.R;
import com.talvera.TalveraTabViewActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Users for the tests: made directly at the backend stand-in, and logged in through the app.
 */
public final class Accounts {

    /**
     * Keyed by e-mail and never cleared, so ids made in one test stay readable for the rest of the
     * run.
     */
    private static final Map<String, String> ids = new HashMap<>();

    private Accounts() {
    }

    /** The id the stand-in gave the user with this e-mail. */
    public static String id(String email) {
        // Null for an e-mail that signUp did not register.
        return ids.get(email);
    }

    /**
     * Calls the stand-in as another device of that user would; returns the answer's body.
     */
    public static String call(String method, String url, String token, String form) {
        // Any failure, including an HTTP error status that makes getInputStream throw, is rethrown
        // unchecked so callers need no throws clause.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // A null token sends the request without the header, as token and signUp do.
            if (token != null) {
                connection.setRequestProperty("X-Authorization-Token", token);
            }
            // setDoOutput must come before getOutputStream; with no form, no body is sent.
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            // Reading the answer is what sends a request that has no body.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the user in at the stand-in from another device; returns its token. */
    public static String token(String email) {
        // The e-mail goes into the path as it is, without URL encoding.
        String answer = call("GET", "http://api.partner-network.example/user/authenticate/" + email + "/secret1", null, null);
        // The greedy pattern keeps only the token's word characters: an answer holding
        // "authorization_token":"ab12" gives "ab12"; if nothing matches, the whole answer comes
        // back unchanged.
        return answer.replaceAll(".*\"authorization_token\":\"(\\w+)\".*", "$1");
    }

    /** Signs a user up at the stand-in, as the sign-up screen would; returns the user's e-mail. */
    public static String signUp(String name, int type, double latitude, double longitude, String skills) {
        // The backend must be running before the form is sent.
        App.backend();
        // For "Ann Lee" this gives "annlee" plus a run-unique suffix, then "@mail.example".
        String email = App.unique(name.toLowerCase().replace(" ", "")) + "@mail.example";
        // Only name, e-mail and skills are URL-encoded; every other field is fixed or numeric.
        String form = "user_type=" + type + "&user_name=" + enc(name) + "&user_email=" + enc(email)
                + "&user_password=secret1&user_mobile=0400000000&address_country_id=1&address_postcode=2000"
                + "&skills=" + enc(skills) + "&intersets=golf&linkedin=&latitude=" + latitude + "&longitude=" + longitude;
        String answer = call("PUT", "http://api.partner-network.example/user", null, form);
        // The answer itself is the failure message, so a rejected sign-up shows why.
        assertTrue(answer, answer.contains("\"id\""));
        // A reply holding "id":"42" stores "42" under the e-mail.
        ids.put(email, answer.replaceAll(".*\"id\":\"(\\d+)\".*", "$1"));
        return email;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** More → My Profile → Continue → log in; returns the profile screen the login leads to. */
    public static MyProfileActivity logIn(TalveraTabViewActivity tabs, String email, String password) {
        // The group is null until the More tab has been opened once.
        Object shown = MoreActivityGroup.moreActivityGroup == null ? null
                : MoreActivityGroup.moreActivityGroup.getLocalActivityManager().getCurrentActivity();
        // A login screen already on show, for instance after an earlier failed login, is filled in
        // directly instead of being opened again.
        LoginActivity login = shown instanceof LoginActivity ? (LoginActivity) shown : openLogin(tabs);
        ((EditText) login.findViewById(R.id.Username)).setText(email);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.onLoginButtonClick(null);
        return App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, MyProfileActivity.class);
    }

    public static LoginActivity openLogin(TalveraTabViewActivity tabs) {
        // Index 4 must be the More tab, since the next step waits for MoreActivity there.
        tabs.getTabWidget().getChildAt(4).performClick();
        MoreActivity more = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, MoreActivity.class);
        more.findViewById(R.id.my_acc_btn).performClick();
        // Asking for My Account while logged out shows this alert, and its positive button leads
        // to the login screen.
        AlertDialog loginRequired = App.waitForAlert(tabs.getString(R.string.authentication_requierd_msg));
        App.press(loginRequired, DialogInterface.BUTTON_POSITIVE);
        return App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, LoginActivity.class);
    }
}
