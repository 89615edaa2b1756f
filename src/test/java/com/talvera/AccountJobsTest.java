/*
 * Drives the account screens end to end under Robolectric against a backend reached through the
 * host helpers: sign-up with its form checks and a country picked from a downloaded list, log in
 * and its refusals, password recovery, viewing and editing the own profile, and log out from the
 * menu. Background replies are awaited with Host.waitFor conditions rather than fixed sleeps, and
 * Host.settle runs after every test.
 */
package com.talvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvera.host.Accounts;
import com.talvera.host.App;
import com.talvera.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void settle() {
        Host.settle();
    }

    /** How often the spinner offers the item, once every country reply has arrived. */
    private static int offered(Activity screen, int spinnerId, String item) {
        // The services are finished before counting, so every reply has reached the spinner; the
        // count is by exact text over all positions, so a list holding the same item twice, such
        // as A, B, A for A, yields 2 and fails an assertion that expects 1.
        Host.finishServices();
        Host.waitFor(() -> true);
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        int count = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            count += item.equals(spinner.getItemAtPosition(i).toString()) ? 1 : 0;
        }
        return count;
    }

    private static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        // A count of zero or one is not taken as loaded, so the search starts only once more than
        // one entry is there.
        Host.waitFor(() -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                Host.waitFor(() -> true);
                return;
            }
        }
        // Reaching here means no position matched the text exactly, and the test fails with the
        // missing item named.
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void signUpChecksTheFormThenCreatesTheUser() {
        TalveraTabViewActivity tabs = App.start();
        LoginActivity login = Accounts.openLogin(tabs);
        login.findViewById(R.id.signupnow).performClick();
        SignupActivity signup = App.openStarted(SignupActivity.class);
        // a leading digit is a valid address
        String email = "7" + App.unique("nora") + "@mail.example";
        App.type(signup, R.id.signup_user_name, "Nora Field");
        App.type(signup, R.id.signup_email, email);
        App.type(signup, R.id.mobile_input, "0411222333");
        // "abc" is three characters, under the six the later alert asks for, so the first submit
        // below must be refused.
        App.type(signup, R.id.signup_password, "abc");
        App.type(signup, R.id.signup_retype_pass, "abc");
        App.type(signup, R.id.signup_postal_input, "6011");
        // The category picked here shows later on the profile as the visible entrepreneur icon.
        choose(signup, R.id.category_spinner, "Entrepreneur");
        // a touch while no view holds the focus
        if (signup.getCurrentFocus() != null) {
            signup.getCurrentFocus().clearFocus();
        }
        signup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        signup.findViewById(R.id.country_select_btn).performClick();
        // the user comes back before the countries arrive: one list, no progress left behind
        ActivityController<SelectCountryActivity> selecting = App.openStartedController(SelectCountryActivity.class);
        // Pausing and resuming before the list has loaded is the case the next two checks cover:
        // the country offered exactly once and no progress indicator still shown.
        selecting.pause().resume();
        SelectCountryActivity select = selecting.get();
        assertEquals(1, offered(select, R.id.select_country_spinner, "New Zealand"));
        assertTrue(App.noProgressShown());
        choose(select, R.id.select_country_spinner, "New Zealand");
        // The done button closes the country screen and writes the chosen country into the sign-up
        // form's country field.
        select.findViewById(R.id.country_selection_done).performClick();
        assertTrue(select.isFinishing());
        assertEquals("New Zealand", App.text(signup, R.id.countrymiddle));

        signup.findViewById(R.id.sign_up_button).performClick();
        App.press(App.waitForAlert("at least 6 characters"), DialogInterface.BUTTON_POSITIVE);
        // A refused form starts no service, so this check happens on the device before anything is
        // sent.
        assertTrue(shadowOf(tabs.getApplication()).getNextStartedService() == null);

        // a slash or a question mark in the password stays part of it at log in
        App.type(signup, R.id.signup_password, "blue/sky?42");
        App.type(signup, R.id.signup_retype_pass, "blue/sky?42");
        signup.findViewById(R.id.sign_up_button).performClick();
        // A successful sign-up shows this alert, and the sign-up screen is finishing afterwards.
        App.press(App.waitForAlert("Registration Successful"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(signup.isFinishing());

        MyProfileActivity profile = Accounts.logIn(tabs, email, "blue/sky?42");
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Nora Field"));
        // The country and category chosen at sign-up come back from the server on the logged-in
        // profile.
        assertEquals("New Zealand", App.text(profile, R.id.country_state_txt));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageView_entrepreneur).getVisibility());
    }

    @Test
    public void logInRefusesEmptyAndWrongInputThenRedirectsToMyProfile() {
        String email = Accounts.signUp("Omar", 4, 0, 0, "Finance");
        TalveraTabViewActivity tabs = App.start();
        LoginActivity login = Accounts.openLogin(tabs);
        // Both fields are still empty, so the first refusal is the empty-username alert; a null
        // view is passed because the handler is called directly.
        login.onLoginButtonClick(null);
        App.press(App.waitForAlert(tabs.getString(R.string.empty_username)), DialogInterface.BUTTON_POSITIVE);

        App.type(login, R.id.Username, email);
        App.type(login, R.id.Password, "wrong-one");
        login.onLoginButtonClick(null);
        // A wrong password brings the server's message and leaves the user logged out with the
        // username field cleared.
        App.press(App.waitForAlert("Invalid username or password"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn());
        assertEquals("", App.text(login, R.id.Username));

        MyProfileActivity profile = Accounts.logIn(tabs, email, "secret1");
        assertNotNull(profile);
        // No value in the default preferences equals the typed password, while the session and its
        // token are set.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(tabs).getAll().containsValue("secret1"));
        assertTrue(TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn());
        assertNotNull(TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token());
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownAddresses() {
        String email = Accounts.signUp("Pia", 2, 0, 0, "Design");
        TalveraTabViewActivity tabs = App.start();
        LoginActivity login = Accounts.openLogin(tabs);
        // The forgot link opens the recovery screen; a registered address gets the sent message
        // and an unknown one the server's not-registered message.
        login.findViewById(R.id.forgot_pass_txt).performClick();
        ForgotPassActivity forgot = App.openStarted(ForgotPassActivity.class);

        App.type(forgot, R.id.forgot_pass_edittext, email);
        forgot.findViewById(R.id.send_email).performClick();
        App.press(App.waitForAlert(tabs.getString(R.string.passwordhasbeensent)), DialogInterface.BUTTON_POSITIVE);
        App.dismissDialogs();

        App.type(forgot, R.id.forgot_pass_edittext, "nobody@mail.example");
        forgot.findViewById(R.id.send_email).performClick();
        App.waitForAlert("E-mail not registered");
    }

    @Test
    public void myProfileShowsTheLoggedInUser() {
        // Postal code, country and mobile asserted below are not typed in this test; they are the
        // values the sign-up helper stores.
        String email = Accounts.signUp("Quinn Hale", 2, -33.9, 151.2, "Finance, Sales");
        TalveraTabViewActivity tabs = App.start();
        MyProfileActivity profile = Accounts.logIn(tabs, email, "secret1");
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Quinn Hale"));
        assertEquals(email, App.text(profile, R.id.email_txt));
        assertEquals("2000", App.text(profile, R.id.my_add_two_txt));
        assertEquals("Australia", App.text(profile, R.id.country_state_txt));
        assertEquals("0400000000", App.text(profile, R.id.my_mobile_txt));
        assertFalse(App.text(profile, R.id.validity_txt).isEmpty());
        assertTrue(App.text(profile, R.id.my_specialities).contains("Finance"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageView_consult).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.imageView_angel).getVisibility());
    }

    @Test
    public void editProfileKeepsTheSkillsAndSavesTheNewValues() {
        String email = Accounts.signUp("Rita Stone", 4, -33.9, 151.2, "Marketing");
        TalveraTabViewActivity tabs = App.start();
        MyProfileActivity profile = Accounts.logIn(tabs, email, "secret1");
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Rita Stone"));
        profile.findViewById(R.id.edit_btn).performClick();
        EditMyProfileActivity edit = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, EditMyProfileActivity.class);
        // The edit form opens with the skills already filled from the profile.
        assertEquals("Marketing", App.text(edit, R.id.signup_skills));

        edit.findViewById(R.id.country_select_btn).performClick();
        EditCountryActivity country = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, EditCountryActivity.class);
        choose(country, R.id.select_country_spinner, "United Kingdom");
        // coming back downloads the countries again, and each is offered once
        App.leave();
        App.comeBack();
        assertEquals(1, offered(country, R.id.select_country_spinner, "United Kingdom"));
        choose(country, R.id.select_country_spinner, "United Kingdom");
        country.findViewById(R.id.country_selection_done).performClick();
        assertEquals("United Kingdom", App.text(edit, R.id.countrymiddle));

        App.type(edit, R.id.mobile_input, "0499888777");
        // The address is saved in upper case as typed, and both password fields repeat the current
        // password.
        App.type(edit, R.id.signup_email, email.toUpperCase());
        App.type(edit, R.id.signup_password, "secret1");
        App.type(edit, R.id.signup_retype_pass, "secret1");
        edit.findViewById(R.id.sign_up_button).performClick();
        // After the update alert the More tab returns to the own profile, which shows the new
        // mobile, country and address while keeping the skills.
        App.press(App.waitForAlert("update successfully"), DialogInterface.BUTTON_POSITIVE);
        MyProfileActivity updated = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, MyProfileActivity.class);
        Host.waitFor(() -> App.text(updated, R.id.my_mobile_txt).equals("0499888777"));
        assertEquals("United Kingdom", App.text(updated, R.id.country_state_txt));
        assertEquals(email.toUpperCase(), App.text(updated, R.id.email_txt));
        assertEquals("Marketing", App.text(updated, R.id.my_specialities));
    }

    @Test
    public void logOutFromTheMenuEndsTheSession() {
        String email = Accounts.signUp("Sam", 8, 0, 0, "Software");
        TalveraTabViewActivity tabs = App.start();
        MyProfileActivity profile = Accounts.logIn(tabs, email, "secret1");
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Sam"));
        // The logout item is clicked through the tab screen's menu; confirming the alert clears
        // the logged-in state and token and leaves the home tab current.
        assertTrue(shadowOf((Activity) tabs).clickMenuItem(R.id.logout));
        App.press(App.waitForAlert(tabs.getString(R.string.logoff_msg)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn());
        assertNull(TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token());
        assertEquals("home", tabs.getTabHost().getCurrentTabTag());
    }
}
