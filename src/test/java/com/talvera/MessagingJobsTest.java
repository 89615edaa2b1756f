/*
 * Drives the signed-in messaging jobs under Robolectric: the favourites list with opening and
 * deleting, the message history, a live chat with its beep setting, a chat opened from a profile,
 * and a chat push that starts the app. Data is set up by calling the backend directly with a
 * user's token through Accounts.call, and screens are reached inside their tab groups through each
 * group's static field.
 */
package com.talvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvera.dto.ChatMessage;
import com.talvera.dto.UserProfile;
import com.talvera.host.Accounts;
import com.talvera.host.App;
import com.talvera.host.Host;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    @After
    public void settle() {
        Host.settle();
    }

    /** The tab's login-required alert → Continue → log in; returns where the login leads. */
    private static <T extends Activity> T logInThroughGate(TalveraTabViewActivity tabs, int tab,
            java.util.function.Supplier<TabGroupActivity> group, String email, Class<T> leadsTo) {
        // Clicking a tab while logged out brings the login-required alert; continuing opens the
        // login screen inside that tab's group, and after logging in the helper waits there for a
        // screen of the given class.
        tabs.getTabWidget().getChildAt(tab).performClick();
        App.press(App.waitForAlert(tabs.getString(R.string.authentication_requierd_msg)), DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = App.waitForScreen(group, LoginActivity.class);
        App.type(login, R.id.Username, email);
        App.type(login, R.id.Password, "secret1");
        login.onLoginButtonClick(null);
        return App.waitForScreen(group, leadsTo);
    }

    private static List<String> contactNames(MyContactsActivity contacts) {
        List<String> names = new ArrayList<>();
        ListView list = contacts.getListView();
        // Each adapter item is a map entry whose value is a profile; with no adapter yet the loop
        // runs zero times and the list is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((UserProfile) ((Map.Entry<?, ?>) list.getAdapter().getItem(i)).getValue()).getName());
        }
        return names;
    }

    private static void deleteContact(MyContactsActivity contacts, int position) {
        // The menu info carries only the row position, with a null view; the anonymous menu item
        // returns it so onContextItemSelected acts on that row, and the success alert is
        // confirmed.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        contacts.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        App.press(App.waitForAlert("Contact Delete Successfully"), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void favouritesListOpenAndDelete() {
        String ada = Accounts.signUp("Ada Angel", 4, -33.88, 151.21, "Finance");
        String ben = Accounts.signUp("Ben Founder", 8, -33.90, 151.21, "Design");
        String me = Accounts.signUp("Cora Keeper", 2, 0, 0, "Legal");
        String token = Accounts.token(me);
        // The third user marks the first two as favourites through the favourite endpoint with its
        // own token.
        Accounts.call("PUT", "http://api.backend.example/favourite/" + Accounts.id(ada), token, "userProfileId=" + Accounts.id(ada));
        Accounts.call("PUT", "http://api.backend.example/favourite/" + Accounts.id(ben), token, "userProfileId=" + Accounts.id(ben));

        TalveraTabViewActivity tabs = App.start();
        MyContactsActivity contacts = logInThroughGate(tabs, 1, () -> MyContactsActivityGroup.myContactsActivityGroup, me, MyContactsActivity.class);
        // Both favourites must arrive before positions are read, since the row of the first is
        // looked up by name.
        Host.waitFor(() -> contactNames(contacts).size() == 2);
        assertTrue(contactNames(contacts).containsAll(List.of("Ada Angel", "Ben Founder")));
        int adaRow = contactNames(contacts).indexOf("Ada Angel");
        View row = App.rowUnderCommaLocale(contacts.getListView(), adaRow);
        assertEquals("Australia", ((TextView) row.findViewById(R.id.addressLine1)).getText().toString());
        // The distance text ends in Km and the first user's angel icon is shown.
        assertTrue(((TextView) row.findViewById(R.id.distance_txt)).getText().toString().endsWith("Km"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_angel).getVisibility());

        contacts.getListView().performItemClick(null, adaRow, 0);
        UserProfileActivity profile = App.waitForScreen(() -> MyContactsActivityGroup.myContactsActivityGroup, UserProfileActivity.class);
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Ada Angel"));
        // The favourite button is hidden on a profile already among the favourites.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.fav_btn).getVisibility());

        deleteContact(contacts, adaRow);
        // After the first delete only the other contact remains, at position 0, which the second
        // delete uses; with none left the empty text shows and the list is gone.
        Host.waitFor(() -> contactNames(contacts).equals(List.of("Ben Founder")));
        deleteContact(contacts, 0);
        Host.waitFor(() -> contacts.findViewById(R.id.textView1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, contacts.getListView().getVisibility());
    }

    @Test
    public void messageHistoryListsConversationsAndOpensTheChat() {
        String me = Accounts.signUp("Dan Reader", 8, 0, 0, "Design");
        String eve = Accounts.signUp("Eve Writer", 4, 0, 0, "Finance");
        // The form body is URL-encoded, so "Hello+Dan" arrives as "Hello Dan", the text the
        // history row shows.
        Accounts.call("PUT", "https://api.chatservice.example/chat/" + Accounts.id(me), Accounts.token(eve), "msg=Hello+Dan&msgType=1");

        TalveraTabViewActivity tabs = App.start();
        MessageHistroryActivity history = logInThroughGate(tabs, 3, () -> MessageActivityGroup.messageActivityGroup, me, MessageHistroryActivity.class);
        Host.waitFor(() -> history.getListAdapter() != null);
        assertEquals(1, history.getListAdapter().getCount());
        View row = history.getListAdapter().getView(0, null, history.getListView());
        assertEquals("Eve Writer", ((TextView) row.findViewById(R.id.profileName)).getText().toString());
        assertEquals("Hello Dan", ((TextView) row.findViewById(R.id.addressLine1)).getText().toString());
        // The conversation's item also carries the sender's online flag.
        assertTrue(((ChatMessage) history.getListAdapter().getItem(0)).isOnline());

        history.getListView().performItemClick(null, 0, 0);
        ChatActivity chat = App.waitForScreen(() -> MessageActivityGroup.messageActivityGroup, ChatActivity.class);
        assertEquals("Eve Writer", App.text(chat, R.id.chat_user_name));
        TableLayout rows = (TableLayout) chat.findViewById(R.id.tableLayout1);
        // The chat opens holding the one message sent, as a single table row.
        Host.waitFor(() -> rows.getChildCount() == 1);
    }

    @Test
    public void chatShowsHistorySendsAndReceivesLiveWithTheBeepSetting() throws Exception {
        String me = Accounts.signUp("Fin Talker", 8, 0, 0, "Design");
        String gus = Accounts.signUp("Gus Partner", 2, 0, 0, "Legal");
        String gusToken = Accounts.token(gus);
        String toMe = "https://api.chatservice.example/chat/" + Accounts.id(me);
        // two messages sent in the same second both show, in the order sent
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        Accounts.call("PUT", toMe, gusToken, "msg=First&msgType=1");
        Accounts.call("PUT", toMe, gusToken, "msg=Second&msgType=1");
        Uri beep = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.beep_sound));
        // The beep's data source gets media info of 100 ms so the shadow player can create it, and
        // every created player bumps the beep count.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        AtomicInteger beeps = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.incrementAndGet());

        TalveraTabViewActivity tabs = App.start();
        MessageHistroryActivity history = logInThroughGate(tabs, 3, () -> MessageActivityGroup.messageActivityGroup, me, MessageHistroryActivity.class);
        Host.waitFor(() -> history.getListAdapter() != null);
        history.getListView().performItemClick(null, 0, 0);
        ChatActivity chat = App.waitForScreen(() -> MessageActivityGroup.messageActivityGroup, ChatActivity.class);
        TableLayout rows = (TableLayout) chat.findViewById(R.id.tableLayout1);
        Host.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("First", ((TextView) rows.getChildAt(0).findViewById(R.id.chatMessage)).getText().toString());
        assertEquals("Second", ((TextView) rows.getChildAt(1).findViewById(R.id.chatMessage)).getText().toString());

        App.type(chat, R.id.chat_input, "Hi Gus");
        chat.findViewById(R.id.imageView2).performClick();
        // The own message is added as the third row under the "Me : " label, and the server's
        // history for this user holds it.
        Host.waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Me : ", ((TextView) rows.getChildAt(2).findViewById(R.id.chat_name_2)).getText().toString());
        assertTrue(Accounts.call("GET", "https://api.chatservice.example/chat/history/" + Accounts.id(me) + "/0/20", gusToken, null)
                .contains("Hi Gus"));

        Accounts.call("PUT", toMe, gusToken, "msg=Live+one&msgType=1");
        // A message arriving while the chat is open is added live as the fourth row with the
        // sender's name, and plays one beep.
        Host.waitFor(() -> rows.getChildCount() == 4);
        assertEquals("Live one", ((TextView) rows.getChildAt(3).findViewById(R.id.chatMessage)).getText().toString());
        assertEquals("Gus Partner", ((TextView) rows.getChildAt(3).findViewById(R.id.chatName)).getText().toString());
        assertEquals(1, beeps.get());

        // With "audio" off the next message still appears, but the beep count stays at 1; the
        // extra wait lets a late sound or row show up before the counts are read.
        PreferenceManager.getDefaultSharedPreferences(chat).edit().putBoolean("audio", false).commit();
        Accounts.call("PUT", toMe, gusToken, "msg=Live+two&msgType=1");
        Host.waitFor(() -> rows.getChildCount() == 5);
        Thread.sleep(2500);
        Host.waitFor(() -> true);
        assertEquals(5, rows.getChildCount());
        assertEquals(1, beeps.get());

        // Once the app is left, a message sent afterwards adds no row to the chat, which stays at
        // five.
        App.leave();
        Thread.sleep(1500);
        Accounts.call("PUT", toMe, gusToken, "msg=Unseen&msgType=1");
        Thread.sleep(2500);
        Host.waitFor(() -> true);
        assertEquals(5, rows.getChildCount());
    }

    @Test
    public void aProfileStartsAChatInTheMessagesTab() {
        String me = Accounts.signUp("Hal Caller", 8, 0, 0, "Design");
        String ivy = Accounts.signUp("Ivy Angel", 4, -33.88, 151.21, "Finance");
        TalveraTabViewActivity tabs = App.start();
        Accounts.logIn(tabs, me, "secret1");
        // The profile is opened by its id inside the contacts group, under the child id
        // "userProfileActivity".
        Intent open = new Intent(tabs, UserProfileActivity.class).putExtra("userProfileId", Accounts.id(ivy));
        tabs.getTabWidget().getChildAt(1).performClick();
        MyContactsActivityGroup.myContactsActivityGroup.startChildActivity("userProfileActivity", open);
        UserProfileActivity profile = App.waitForScreen(() -> MyContactsActivityGroup.myContactsActivityGroup, UserProfileActivity.class);
        Host.waitFor(() -> App.text(profile, R.id.profileName).equals("Ivy Angel"));

        // The chat button switches to the messages tab and opens a chat headed with the profile's
        // name.
        profile.findViewById(R.id.chat_btn).performClick();
        assertEquals("messages", tabs.getTabHost().getCurrentTabTag());
        ChatActivity chat = App.waitForScreen(() -> MessageActivityGroup.messageActivityGroup, ChatActivity.class);
        assertEquals("Ivy Angel", App.text(chat, R.id.chat_user_name));
    }

    @Test
    public void anOpenedChatPushStartsTheAppInThatChat() {
        App.backend();
        // The history is keyed by the sender's id, and the sender's entry gives the name and id
        // the chat uses.
        String history = "{\"77\":{\"from\":\"77\",\"name\":\"Jay Sender\",\"online\":true,\"msg\":\"Ping\"}}";
        // The opened-notification broadcast reaches IntentReceiver, which starts the splash screen
        // in a new task with the same history extra.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("messageHistory", history));
        Host.waitFor(() -> true);
        SplashActivity splash = App.openStarted(SplashActivity.class);
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The splash passes the history on unchanged to the next screen.
        assertEquals(history, next[0].getStringExtra("messageHistory"));

        // Started with that intent, the tab screen goes straight to the messages tab with the
        // sender's chat open, its userProfileId taken as 77.
        TalveraTabViewActivity tabs = App.start(App.LATITUDE, App.LONGITUDE, next[0]);
        assertEquals("messages", tabs.getTabHost().getCurrentTabTag());
        ChatActivity chat = App.current(MessageActivityGroup.messageActivityGroup, ChatActivity.class);
        assertEquals("Jay Sender", App.text(chat, R.id.chat_user_name));
        assertEquals("77", chat.getIntent().getStringExtra("userProfileId"));
    }
}
