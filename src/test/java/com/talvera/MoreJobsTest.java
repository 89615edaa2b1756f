/*
 * Robolectric tests that drive the screens reached from the fifth tab and call the app's
 * background services directly, checking the results against the test backend. Each UI test starts
 * the app with App.start and reaches the menu through more(), then clicks buttons and waits on
 * MoreActivityGroup.moreActivityGroup for the next screen. The service tests skip the UI: call()
 * starts a service with a result receiver and blocks until the first reply arrives. Host.settle
 * runs after every test, pass or fail.
 */
package com.talvera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvera.camera.CameraPreview;
import com.talvera.dto.Country;
import com.talvera.host.Accounts;
import com.talvera.host.App;
import com.talvera.host.Host;
import com.talvera.service.BudgetService;
import com.talvera.service.ConsultantService;
import com.talvera.service.IndustryService;
import com.talvera.service.NDAService;
import com.talvera.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    @After
    public void settle() {
        Host.settle();
    }

    /**
     * Clicks the tab at index 4 and waits until the group's current screen is a MoreActivity. It
     * is called again on every loop pass, so each button is pressed from a fresh menu screen.
     */
    private static MoreActivity more(TalveraTabViewActivity tabs) {
        tabs.getTabWidget().getChildAt(4).performClick();
        return App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, MoreActivity.class);
    }

    @Test
    public void referAFriendByEmailOrSms() {
        TalveraTabViewActivity tabs = App.start();
        more(tabs).findViewById(R.id.refer_btn).performClick();
        ReferActivity refer = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, ReferActivity.class);
        // The message box is prefilled from the refertofriend_msg string before anything is typed.
        assertEquals(tabs.getString(R.string.refertofriend_msg), App.text(refer, R.id.refertofriend_msg));
        App.type(refer, R.id.refertofriend_msg, "Come and meet investors");

        refer.findViewById(R.id.sendEmail).performClick();
        // getNextStartedActivity takes the started intents one at a time, oldest first, so the
        // email intent must be read before the SMS button is pressed.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the typed text is read from
        // that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Come and meet investors", email.getStringExtra(Intent.EXTRA_TEXT));

        refer.findViewById(R.id.sendSms).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Come and meet investors", sms.getStringExtra("sms_body"));
    }

    @Test
    public void ndaHelpAndInfoShowTheirTextAndLoginShowsItsInfo() {
        TalveraTabViewActivity tabs = App.start();
        // These three arrays are read at the same index i, so they must stay the same length and
        // in the same order.
        int[] buttons = { R.id.nda_btn, R.id.help_btn, R.id.info_btn };
        Class<?>[] screens = { NDAActivity.class, HelpActivity.class, InfoActivity.class };
        int[] texts = { R.string.nda_msg, R.string.help_msg, R.string.info_msg };
        for (int i = 0; i < buttons.length; i++) {
            more(tabs).findViewById(buttons[i]).performClick();
            // The wait accepts any Activity and the exact class is asserted next, so a wrong
            // screen fails the assertion instead of stalling the wait.
            Activity screen = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, Activity.class);
            assertTrue(screens[i].isInstance(screen));
            // The content view's toString is the failure message, so a failing run shows what the
            // screen held.
            assertTrue(shadowOf(screen).getContentView().toString(), contains(screen.getWindow().getDecorView(), tabs.getString(texts[i])));
            // Going back returns to the menu so the next pass can reach the next button.
            MoreActivityGroup.moreActivityGroup.onBackPressed();
        }

        LoginActivity login = Accounts.openLogin(tabs);
        login.findViewById(R.id.info_btn).performClick();
        // The info button on the login screen opens a dialog, not a screen, so it is found as the
        // latest shown dialog.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(tabs.getText(R.string.info_text).toString(), ((TextView) info.findViewById(R.id.TextView01)).getText().toString());
    }

    /**
     * Walks the view tree depth first and stops at the first TextView whose whole text equals the
     * given text. A TextView that only contains the text as part of a longer string does not
     * match, and a leaf that is neither a TextView nor a ViewGroup gives false.
     */
    private static boolean contains(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void settingsStoreTheChatSound() {
        TalveraTabViewActivity tabs = App.start();
        more(tabs).findViewById(R.id.settings_btn).performClick();
        SettingsActivity settings = App.openStarted(SettingsActivity.class);
        // Passing true as the default means a missing "audio" key also reads as on. Clicking list
        // position 0 must turn it off.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("audio", true));
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("audio", true));
    }

    @Test
    public void aProfilePictureFromCameraOrGalleryIsUploadedAndShown() throws Exception {
        // The value returned by signUp is later used as the login name, with the password secret1.
        String email = Accounts.signUp("Tia Picture", 4, 0, 0, "Finance");
        TalveraTabViewActivity tabs = App.start();
        MyProfileActivity profile = Accounts.logIn(tabs, email, "secret1");
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Tia Picture"));
        profile.findViewById(R.id.edit_btn).performClick();
        EditMyProfileActivity edit = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, EditMyProfileActivity.class);

        edit.findViewById(R.id.profileImage).performClick();
        // The negative button leads to CameraPreview. The positive button, used further down,
        // starts an ACTION_PICK request instead.
        App.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        CameraPreview camera = App.openStarted(CameraPreview.class);
        // A single touch-down on the preview must finish the activity and leave a file at
        // MoreActivityGroup.selectedImagePath.
        camera.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(camera.isFinishing());
        assertTrue(new File(MoreActivityGroup.selectedImagePath).exists());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writing a real 4x4 PNG gives the later upload check exact bytes to compare against.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        edit.findViewById(R.id.profileImage).performClick();
        App.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(MoreActivityGroup.moreActivityGroup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        App.leave();
        // The picker result is delivered between App.leave and App.comeBack, with the file's URI
        // as its data. selectedImagePath must then hold that file's absolute path.
        shadowOf(MoreActivityGroup.moreActivityGroup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        App.comeBack();
        assertEquals(picture.getAbsolutePath(), MoreActivityGroup.selectedImagePath);

        // The update form is submitted only after the password and retype fields are filled with
        // the same value.
        App.type(edit, R.id.signup_password, "secret1");
        App.type(edit, R.id.signup_retype_pass, "secret1");
        edit.findViewById(R.id.sign_up_button).performClick();
        App.press(App.waitForAlert("update successfully"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(picture.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(tabs).getString("imagepath", null));

        String me = Accounts.call("GET", "http://api.partner-network.example/user",
                TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token(), null);
        // Pulls the photo field out of the raw JSON text with a regex. If there is no match,
        // replaceAll returns the whole body unchanged. Since "." does not match a line break, a
        // match needs the field on a single line.
        String photo = me.replaceAll(".*\"photo\":\"([^\"]+)\".*", "$1");
        try (InputStream in = new URL("http://api.partner-network.example/images/" + photo).openStream()) {
            // The server must return exactly the bytes of the picked file.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        MyProfileActivity updated = App.waitForScreen(() -> MoreActivityGroup.moreActivityGroup, MyProfileActivity.class);
        ImageView shown = (ImageView) updated.findViewById(R.id.profileImage);
        // Waits until the refreshed profile screen has loaded a bitmap into its image view.
        Host.waitFor(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /**
     * Starts the service with the given action and at most one string extra (none when key is
     * null), then blocks until the receiver fires. The one-element array lets the lambda hand its
     * result out. The result code is copied into the reply Bundle under "resultCode", so callers
     * read the code and the data from one object.
     */
    private static Bundle call(Class<?> service, String action, String key, String value) {
        Bundle[] reply = new Bundle[1];
        TalveraResultReceiver receiver = new TalveraResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((resultCode, resultData) -> {
            resultData.putInt("resultCode", resultCode);
            reply[0] = resultData;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), service).setAction(action).putExtra("receiver", receiver);
        if (key != null) {
            intent.putExtra(key, value);
        }
        RuntimeEnvironment.getApplication().startService(intent);
        Host.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void ndaSentIsPendingThenApprovedOrRejected() {
        App.backend();
        String uma = Accounts.signUp("Uma Sender", 8, 0, 0, "Software");
        String vic = Accounts.signUp("Vic Receiver", 4, 0, 0, "Finance");
        TalveraApplicationContext session = TalveraApplicationContext.getTalveraApplicationContext();

        session.setLoggedUser_Authorization_token(Accounts.token(uma));
        // Sending to the same user twice returns success both times, and the receiver later sees
        // two pending NDAs.
        Bundle sent = call(NDAService.class, "nda.send", "userProfileId", Accounts.id(vic));
        assertEquals(1, sent.getInt("resultCode"));
        assertEquals(1, call(NDAService.class, "nda.send", "userProfileId", Accounts.id(vic)).getInt("resultCode"));

        session.setLoggedUser_Authorization_token(Accounts.token(vic));
        // Pending NDAs come back as Country objects: getName gives the sender's name and
        // getCountryId gives the NDA id used for approve and reject.
        ArrayList<Country> pending = call(NDAService.class, "nda.all.pending.nda", null, null).getParcelableArrayList("countryList");
        assertEquals(2, pending.size());
        assertEquals("Uma Sender", pending.get(0).getName());
        assertEquals(1, call(NDAService.class, "nda.approve", "ndaid", pending.get(0).getCountryId()).getInt("resultCode"));
        assertEquals(1, call(NDAService.class, "nda.reject", "ndaid", pending.get(1).getCountryId()).getInt("resultCode"));
        // Once an NDA has been rejected, approving it gives code 2 and a "No pending NDA" message.
        Bundle again = call(NDAService.class, "nda.approve", "ndaid", pending.get(1).getCountryId());
        assertEquals(2, again.getInt("resultCode"));
        assertTrue(again.getString("message").contains("No pending NDA"));
        // When nothing is pending, the listing itself answers with code 2.
        assertEquals(2, call(NDAService.class, "nda.all.pending.nda", null, null).getInt("resultCode"));

        session.setLoggedUser_Authorization_token(Accounts.token(uma));
        // The sender's own list holds both NDAs, each named after the receiver.
        ArrayList<Country> mine = call(NDAService.class, "nda.list", null, null).getParcelableArrayList("ndaList");
        assertEquals(2, mine.size());
        assertEquals("Vic Receiver", mine.get(0).getName());
    }

    @Test
    public void budgetConsultantAndIndustryServicesAnswerTheCountries() {
        App.backend();
        // The same action is sent to each service. The class's simple name is the assertion
        // message, so a failure names the service.
        for (Class<?> service : List.of(BudgetService.class, ConsultantService.class, IndustryService.class)) {
            Bundle reply = call(service, "getAllCountries", null, null);
            assertEquals(service.getSimpleName(), 1, reply.getInt("resultCode"));
            ArrayList<Country> countries = reply.getParcelableArrayList("countryList");
            // Each service must return four countries, with Australia first under id "1".
            assertEquals(4, countries.size());
            assertEquals("Australia", countries.get(0).getName());
            assertEquals("1", countries.get(0).getCountryId());
        }
    }
}
