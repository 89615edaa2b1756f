/*
 * Builds the tab bar with Home, MyContacts, Search, Messages and More, each backed by an activity
 * group, and keeps its TabHost in a static field. onCreate also starts a location request whose
 * fixes go to the application context. A "messageHistory" launch extra switches to Messages and
 * may open a chat. Tapping Search or Messages from another tab resets that group to its first
 * screen, and every tab change clears More's image state. Logging out from the options menu starts
 * UserService with "user.logoff"; onReceiveResult then clears the session data in the application
 * context and shows alerts whose OK returns to Home.
 */
package com.talvera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.talvera.dto.ChatMessage;
import com.talvera.map.utils.MyLocation;
import com.talvera.service.UserService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Root activity with five tabs. It also receives the logout result from UserService through
 * TalveraResultReceiver.
 */
public class TalveraTabViewActivity extends TabActivity implements
		TalveraResultReceiver.Receiver {

	/**
	 * JSON text from the launch extras, or null when the activity was started without it.
	 */
	private String messageHistory;
	private final String TAG = getClass().getSimpleName();
	protected SharedPreferences preferences;
	private TalveraResultReceiver mReceiver;
	public static TabHost tabHost;
	ProgressDialog progressDialog = null;
	MyLocation myLocation = null;
	/**
	 * Stores each reported fix in the application context; the Bundle argument is not read.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location, Bundle savedInstanceState) {
			TalveraApplicationContext.getTalveraApplicationContext()
					.setMyLocation(location);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.talvera_main_tab_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);

		Resources res = getResources();
		tabHost = getTabHost();
		Intent intent = null;

		myLocation = new MyLocation();
		// The returned flag only selects which toast to show; the tabs are built either way.
		boolean isProvidersEnable = myLocation.getLocation(this, locationResult,
				savedInstanceState);
		if (!isProvidersEnable) {
			Log.e(TAG,
					"please enable a My location sources in the system settings");
			Toast.makeText(this,
					"please enable a My location sources in the system settings",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "waiting for location", Toast.LENGTH_SHORT)
					.show();
		}

		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		Bundle bundle = getIntent().getExtras();
		// With no extras the bundle is null and getString throws; the catch turns that into a null
		// messageHistory, which leads to the Home tab.
		try {
			messageHistory = bundle.getString("messageHistory");
		} catch (Exception e) {
			messageHistory = null;
		}

		// The order of the addTab calls fixes the indices 0 to 4 used below, where 2 is Search and
		// 3 is Messages; inserting or reordering tabs shifts them.
		intent = new Intent().setClass(this, HomeActivityGroup.class);

		TabHost.TabSpec spec = tabHost.newTabSpec("home").setIndicator("Home",
				res.getDrawable(R.drawable.ic_tab_home)).setContent(intent);

		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MyContactsActivityGroup.class);
		spec = tabHost.newTabSpec("myContacts").setIndicator("MyContacts",
				res.getDrawable(R.drawable.ic_tab_favourite)).setContent(
				intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, SearchActivityGroup.class);
		spec = tabHost.newTabSpec("search").setIndicator("Search",
				res.getDrawable(R.drawable.ic_tab_search)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MessageActivityGroup.class);

		spec = tabHost.newTabSpec("messages").setIndicator("Messages",
				res.getDrawable(R.drawable.ic_tab_message)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MoreActivityGroup.class);

		spec = tabHost.newTabSpec("more").setIndicator("More",
				res.getDrawable(R.drawable.ic_tab_more)).setContent(intent);

		tabHost.addTab(spec);

		if (messageHistory != null) {
			Log.d(TAG, "MessageActivityGroup.messageActivityGroup: "
					+ MessageActivityGroup.messageActivityGroup);
			tabHost.setCurrentTab(3);
			// The group's static instance is null if the Messages group has not been created yet;
			// then no chat is opened and only a log line is written.
			if (MessageActivityGroup.messageActivityGroup != null) {
				JsonParser parser = new JsonParser();
				JsonElement jsonelement = null;
				List<ChatMessage> chatList = new ArrayList<ChatMessage>();
				jsonelement = parser.parse(messageHistory);
				// Only a JSON object is accepted, read as a map from sender profile id to
				// ChatMessage; an array or plain value leaves chatList empty.
				if (jsonelement.isJsonObject()) {
					Type mapType = new TypeToken<Map<String, ChatMessage>>() {
					}.getType();
					Map<String, ChatMessage> msgMap = new Gson().fromJson(
							messageHistory, mapType);

					Log.i("RESPONSE", "ChatMessage size: " + msgMap.size());
					if (msgMap != null && !msgMap.isEmpty()) {
						Iterator iterator = msgMap.entrySet().iterator();
						Entry pair = null;
						ChatMessage cMsg = null;
						while (iterator.hasNext()) {
							pair = (Entry) iterator.next();
							cMsg = (ChatMessage) pair.getValue();
							// Example: an entry keyed "42" yields a ChatMessage whose sender
							// profile id is set to "42".
							cMsg.setSenderUserProfileId((String) pair.getKey());
							chatList.add(cMsg);
						}
						Log.i("Chat RESPONSE", "chatHistoryResultList.size()"
								+ chatList);

					}
				}

				// Only the first message in the map's iteration order opens a chat, and the group
				// is reset before the chat activity is started in it.
				if (!chatList.isEmpty()) {
					MessageActivityGroup.messageActivityGroup
							.resetActivityGroup();
					intent = new Intent(this, ChatActivity.class);
					// The chat screen receives the sender, display name and online flag of that
					// first message.
					intent.putExtra("userProfileId", chatList.get(0).getFrom());
					intent.putExtra("chatUserName", chatList.get(0).getName());
					if (chatList.get(0).isOnline()) {
						intent.putExtra("isOnline", true);
					} else {
						intent.putExtra("isOnline", false);
					}
					MessageActivityGroup.messageActivityGroup
							.startChildActivity("chatActivity", intent);
				}
			} else {
				Log.d(TAG, "MessageActivityGroup.messageActivityGroup is null");

			}
		} else {
			tabHost.setCurrentTab(0);
		}

		// Setting this listener replaces the tab's own click handling, so the handler has to
		// switch tabs itself.
		tabHost.getTabWidget().getChildAt(3).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Log.d(TAG, "getTabHost().getCurrentTabTag()-3:"+ getTabHost().getCurrentTabTag());
						// A tap while Messages is already showing does nothing and keeps whatever
						// chat screen is open; a tap from another tab resets the group to the
						// message history screen.
						if (!getTabHost().getCurrentTabTag().equals("messages")) {
							tabHost.setCurrentTab(3);
							if (MessageActivityGroup.messageActivityGroup != null) {
								MessageActivityGroup.messageActivityGroup.resetActivityGroup();
								Intent messageIntent = new Intent().setClass(
										TalveraTabViewActivity.this,
										MessageHistroryActivity.class);
								messageIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								MessageActivityGroup.messageActivityGroup.startChildActivity("messageHistroryActivity",messageIntent);
							}

						}

					}
				});

		tabHost.getTabWidget().getChildAt(2).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Log.d(TAG, "getTabHost().getCurrentTabTag()-2:"+ getTabHost().getCurrentTabTag());
						// Same rule as the Messages tab: only a tap from another tab resets the
						// Search group to SearchActivity.
						if (!getTabHost().getCurrentTabTag().equals("search")) {
							
							tabHost.setCurrentTab(2);
							if (SearchActivityGroup.searchActivityGroup != null) {
								SearchActivityGroup.searchActivityGroup.resetActivityGroup();
								Intent searchIntent = new Intent().setClass(
										TalveraTabViewActivity.this,
										SearchActivity.class);
								searchIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SearchActivityGroup.searchActivityGroup
										.startChildActivity("searchActivity",
												searchIntent);
							}

						}
					}
				});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				Log.e(TAG, " onTabChanged : " + tabId);
				// Any tab change, into or out of More, drops More's profile picture flag and image
				// paths, so a pending image choice does not carry over.
				MoreActivityGroup.profilePictureClicked = false;
				try {
					MoreActivityGroup.tempImagePath = null;
					MoreActivityGroup.selectedImagePath = null;
				} catch (Exception e) {

				}

			}
		});
	}

	protected void onDestroy() {
		// Besides dropping the receiver and any wait dialog, this marks the app as no longer
		// started in the application context.
		mReceiver = null;
		if (progressDialog != null)
			progressDialog.dismiss();
		TalveraApplicationContext.isAppStarted = false;
		super.onDestroy();
		Log.e(TAG, "ACTIVITY DESTROY");
	}

	/**
	 * Returns the "imagepath" preference, or null when it is absent; the default preferences are
	 * reread on each call.
	 */
	public String getProfileImageUrl() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(TalveraTabViewActivity.this);
		String imageUri = preferences.getString("imagepath", null);
		if (imageUri == null) {
			return null;

		}

		return imageUri;

	}

	/**
	 * Shows a wait dialog kept in progressDialog, which onReceiveResult and onDestroy dismiss,
	 * then starts the logoff request with mReceiver.
	 */
	public void logoutFromApp() {
		Log.d(TAG, "logoutFromApp");

		progressDialog = ProgressDialog.show(TalveraTabViewActivity.this, "",
				getString(R.string.PleaseWait), true);
		Intent serviceIntent = new Intent(TalveraTabViewActivity.this,
				UserService.class);
		serviceIntent.setAction("user.logoff");
		serviceIntent.putExtra("receiver", mReceiver);
		startService(serviceIntent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.logout_menu, menu);
		return true;
	}

	/**
	 * The menu offers logging out only to a logged-in user.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.logout) {
			logoutFromApp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Delegates to the static tabHost, so it acts on the TabHost most recently stored by onCreate.
	 */
	public void setCurrentTab(int index) {

		tabHost.setCurrentTab(index);

	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	public void onReceiveResult(int resultCode, Bundle resultData) {
		if (progressDialog != null)
			progressDialog.dismiss();

		// The session is cleared for every result code, success or error, before any alert is
		// considered.
		TalveraApplicationContext.getTalveraApplicationContext()
				.setUserLoggedIn(false);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setLoggedUser_Authorization_token(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setSearchResult(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setUserProfile(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setLoggedUserProfile(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setMyContactsUserProfiles(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setCountry(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setMyLocation(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setPackageServiceProfile(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setPackageList(null);

		// ======PACKAGE PARAM CLEAR==========
		TalveraApplicationContext.getTalveraApplicationContext()
				.setPackageSearchResult(null);

		// A screen destroyed meanwhile (onDestroy drops mReceiver) shows no alert; the session is
		// cleared all the same.
		if (mReceiver == null) {
			return;
		}
		// On an error code both alerts are shown, the error first and then the logoff message.
		if (resultCode == 2) {

			showErrorAlert(resultData.getString("message"),
					getString(R.string.Error));
		}

		showErrorAlert(getString(R.string.logoff_msg),
				getString(R.string.logoff_title));

	}

	/**
	 * OK on this alert moves to the Home tab through the static tabHost, for the error and logoff
	 * alerts alike.
	 */
	private void showErrorAlert(String message, String title) {
		AlertDialog invalidAlert = new AlertDialog.Builder(this).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						TalveraTabViewActivity.tabHost.setCurrentTab(0);
					}

				});

		invalidAlert.show();
	}

}
