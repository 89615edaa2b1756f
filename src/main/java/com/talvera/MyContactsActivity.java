/*
 * Lists the signed-in user's favourite contacts and lets one be deleted from a long-press menu. If
 * the user is logged in, onCreate shows a progress dialog and starts FavouriteService with action
 * "favourites.getall". Otherwise it shows a login prompt. The service answers through
 * TalveraResultReceiver into onReceiveResult, which copies the profiles from the application
 * context into myContactsList and binds them to the list. A delete request uses
 * "favourites.delete", and the list is fetched again only after the user presses OK on the success
 * alert.
 */
package com.talvera;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvera.adapters.MyContactsListArrayAdapter;
import com.talvera.dto.UserProfile;
import com.talvera.service.FavouriteService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MyContactsActivity extends ListActivity implements TalveraResultReceiver.Receiver {
	private final String TAG = this.getClass().getSimpleName();
	private ListView listView;
	MyContactsListArrayAdapter myContactsListArrayAdapter;
	/**
	 * Maps profile id to profile, replaced from the application context on each successful fetch.
	 */
	private Map<String, UserProfile> myContactsUserProfiles = null;
	/**
	 * The map's entries as a fixed-size list; the adapter gets this same list, so a list-view
	 * position indexes straight into it for clicks and the context menu.
	 */
	private List myContactsList = null;
	private TextView noContactsText;

	private TalveraResultReceiver mReceiver;
	/**
	 * Passed to showAlert to mark an alert whose OK button must fetch the list again.
	 */
	private final String REFRESH_DATA = "refresh.data";
    /**
     * Shown before each service request; dismissed on any result and in onDestroy.
     */
    private ProgressDialog progressDialog = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_contacts_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		listView = getListView();
		registerForContextMenu(listView);


		noContactsText = (TextView) findViewById(R.id.textView1);

		// The Handler is created here on the main thread, so it is tied to that thread's looper.
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);

		// Get the Login Flag
		if (TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn()) {
			progressDialog = ProgressDialog.show(getParent(), "",
					getString(R.string.PleaseWait), true);
			Intent intent = new Intent(this, FavouriteService.class);
			// The same action string comes back as response_action and picks the success branch.
			intent.setAction("favourites.getall");
			intent.putExtra("receiver", mReceiver);

			startService(intent);
		}else
		{
			showLoginRequiredAlert(getString(R.string.authentication_requierd_msg_title),
					getString(R.string.authentication_requierd_msg));
		}

	}
	
	/**
	 * @param title
	 * @param message
	 * This Method is to display alert message to user, if required.
	 */
	private void showLoginRequiredAlert(String title, String message) {
		// Dialogs here are built on getParent(), the activity that hosts this one. The key
		// listener swallows the first press of search, back and menu, and a long-press of menu, so
		// the dialog cannot be backed out of; Continue opens LoginActivity inside the contacts
		// group, with an empty userProfileId and redirectTabId 1.
		AlertDialog alert = new AlertDialog.Builder(getParent()).create();
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true; // Pretend we processed it
				} else if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true; // Pretend we processed it
				}else if (keyCode == KeyEvent.KEYCODE_MENU 
						&& event.getRepeatCount() == 0) {
					return true; // Pretend we processed it
				}
				else if (keyCode == KeyEvent.KEYCODE_MENU 
						&& (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
					return true; // Pretend we processed it
				}
				return false; // Any other keys are still processed as
								// normal
				}
		});
		alert.setButton(
				DialogInterface.BUTTON1,
				"Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(MyContactsActivity.this,
								LoginActivity.class);
						intent.putExtra("userProfileId", "");
						intent.putExtra("redirectTabId", 1);
						MyContactsActivityGroup.myContactsActivityGroup
								.startChildActivity("loginActivity", intent);
					}
				});
		alert.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Builds a new adapter on every call, replacing the previous one. The transparent background
	 * and cache colour hint let the window background show through, also while scrolling, and a
	 * divider height of 0 removes the lines between rows.
	 */
	private void displayReceivedResults(List myContactsUserProfiles) {
		
		myContactsListArrayAdapter = new MyContactsListArrayAdapter(this, myContactsUserProfiles,-1);
		setListAdapter(myContactsListArrayAdapter);

		listView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		listView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		listView.setSaveEnabled(true);
		listView.setDividerHeight(0);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The raw list element is cast to an entry; its key is the profile id that is passed on.
		final Map.Entry<String, UserProfile> data = (Map.Entry)myContactsList.get(position);

		if (data != null) {
			String userProfileId = data.getKey();
			Log.i(TAG, "userProfileId:" + userProfileId);

			// Only a logged-in user opens the profile; favContact=true goes with it, and nothing
			// opens if the static group is null.
			if (TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn()) {
				Intent intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("userProfileId", userProfileId);
				intent.putExtra("favContact", true);
				if (MyContactsActivityGroup.myContactsActivityGroup != null)
					MyContactsActivityGroup.myContactsActivityGroup.startChildActivity("userProfileActivity",
							intent);
			}
		}

	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
	    // The dialog is dismissed for every result code, including 0.
	    if(progressDialog != null)
	      progressDialog.dismiss();
	    
		// The logs name the codes: 0 is running, 1 is success and 2 is error; any other code is
		// ignored.
		switch (resultCode) {
		case 0:
			Log.d(TAG, "Running");
			break;
		case 1:
			Log.d(TAG, "SUCESS");
			noContactsText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			String response_action = resultData.getString("response_action");
			if ("favourites.getall".equals(response_action)) {
				myContactsUserProfiles = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getMyContactsUserProfiles();
				// Snapshots the entries in the map's iteration order at this moment; later changes
				// to the map do not reach the list.
				myContactsList = Arrays.asList(myContactsUserProfiles.entrySet().toArray());
				displayReceivedResults(myContactsList);

			}else if ("favourites.delete".equals(response_action)) {
				// Passing REFRESH_DATA makes the OK button fetch the list again, so a deleted
				// contact disappears only after the alert is confirmed.
				showAlert("", resultData.getString("message"), REFRESH_DATA);
			}
			break;
		case 2:
			Log.d(TAG, "ERROR");
			// Only error code 500 shows the message. Any other error code, for example 404, hides
			// the list and shows the empty-contacts text instead.
			if(resultData.getInt("code") == 500)
				showAlert(getString(R.string.Error), resultData.getString("message"), null);
			else {
				noContactsText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		default:
		}
	}
	/**
	 * With REFRESH_DATA as the action, OK shows the progress dialog and sends "favourites.getall"
	 * again; with null or any other value, OK only closes the alert.
	 */
	private void showAlert(String title, String message, final String positiveButtonAction) {
		AlertDialog invalidAlert = new AlertDialog.Builder(getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {                  
						if (REFRESH_DATA.equals(positiveButtonAction)) {
							progressDialog = ProgressDialog.show(getParent(), "",
									getString(R.string.PleaseWait), true);
							Intent  intent = new Intent(MyContactsActivity.this, FavouriteService.class);
							intent.setAction("favourites.getall");
							intent.putExtra("receiver", mReceiver);
							startService(intent);
						}
					}
				});
		invalidAlert.show();
	}
	
	@Override
	protected void onDestroy() {
		// Detaches this activity from the receiver and closes any open progress dialog before the
		// activity is destroyed.
		mReceiver.setReceiver(null);
		mReceiver = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onDestroy();
		Log.e(TAG, "ACTIVITY DESTROY");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		
		// The menu has one item, so any selection is treated as a delete of the entry at
		// info.position.
		final Map.Entry<String, UserProfile> data = (Map.Entry)	myContactsList.get(info.position);
		if (data != null) {
			UserProfile userProfile = data.getValue();
			final String listItemName = userProfile.getName();
			Log.i(TAG, "Delete Code:" + listItemName);
			Log.i(TAG, "Delete Id:" + data.getKey());

			progressDialog = ProgressDialog.show(getParent(), "",
					getString(R.string.PleaseWait), true);
			Intent  intent = new Intent(this, FavouriteService.class);
			intent.setAction("favourites.delete");
			intent.putExtra("receiver", mReceiver);
			// The entry's key, the profile id, identifies which favourite the service removes.
			intent.putExtra("userProfileId",data.getKey());
			startService(intent);
		}
		// Returns true for every item, so the selection never reaches the superclass.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the list view gets a menu: the contact's name as the header, and one item with id 0
		// and order 0.
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			final Map.Entry<String, UserProfile> data = (Map.Entry)
					myContactsList.get(info.position);
			if (data != null) {
				UserProfile userProfile = data.getValue();
				final String listItemName = userProfile.getName();
				menu.setHeaderTitle(listItemName);
				String[] menuItems = { "Delete Contact" };
				for (int i = 0; i < menuItems.length; i++) {
					menu.add(Menu.NONE, i, i, menuItems[i]);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back switches to the first tab instead of finishing.
		TalveraTabViewActivity.tabHost.setCurrentTab(0); 
	}
}
