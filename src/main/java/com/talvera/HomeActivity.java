/*
 * Runs the home search screen, where tapping a category starts a background search and a non-empty
 * result opens the result list on the search tab. categoryClickHandler clears the shared result
 * lists in TalveraApplicationContext and reads the search type from the tapped view's tag. It then
 * shows a progress dialog and starts SearchService, passing mReceiver. SearchService reports back
 * through TalveraResultReceiver to onReceiveResult, which reads the result from the application
 * context and opens SearchResultListActivity in SearchActivityGroup. searchUserType must be set
 * before the result arrives, because onReceiveResult uses it to pick the user list or the package
 * list.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;
import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.service.SearchService;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * Display the load screen which have search parameters and filter options.
 * 
 * 
 */
public class HomeActivity extends Activity implements TalveraResultReceiver.Receiver {

	final static int MAX_RESULT = 10;

	private final String TAG = getClass().getSimpleName();

	private EditText locationInput;

	/**
	 * Passed to SearchService inside the service intent so results can be posted back here; it is
	 * detached and dropped in onDestroy.
	 */
	private TalveraResultReceiver mReceiver;

	/**
	 * Shown by categoryClickHandler and dismissed on any result code or when the activity is
	 * destroyed; it stays null until the first search.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Parsed from the tapped category's tag. The value 3 selects a package search and any other
	 * value selects a user search; onReceiveResult reads it again and forwards it to the result
	 * list.
	 */
	Integer searchUserType = 0;

	/**
	 * Call when create this activity and Initialize all necessary variables
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_crit_view);

		// get reference of location name input field
		locationInput = (EditText) findViewById(R.id.location_input);

		// The Handler is built on the UI thread in onCreate, so onReceiveResult runs there and can
		// touch views and dialogs.
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);

	}

	@Override
	protected void onDestroy() {
		// Detaching the receiver first means a service result that arrives after destruction no
		// longer reaches this activity.
		mReceiver.setReceiver(null);
		mReceiver = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		Log.e(TAG, "ACTIVITY DESTROY");
	}

	/**
	 * Hide the soft keyboard when the activity is paused
	 */
	@Override
	protected void onPause() {
		hideSoftKeyBoard();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The parent is cast to HomeActivityGroup, so this activity only works when hosted inside
		// that group; otherwise a ClassCastException is thrown.
		super.onResume();
		((HomeActivityGroup) getParent()).resetActivityGroup();
	}

	/**
	 * Create and dispatch intent when user press the search button from home
	 * page
	 * 
	 * @param view
	 */
	public void searchHandler(View view) {
		Log.d(TAG, "searchHandler");
		Intent advancedSearchIntent = new Intent(this,
				AdvancedSearchActivity.class);

		// The static group reference can be null, and then the button does nothing.
		if (HomeActivityGroup.homeActivityGroup != null) {
			HomeActivityGroup.homeActivityGroup.resetActivityGroup();
			HomeActivityGroup.homeActivityGroup.startChildActivity(
					"advancedSearchActivity", advancedSearchIntent);
		}
	}

	/**
	 * Hide soft keyboard
	 */
	protected void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The location field's window token is used, so the keyboard is hidden for this screen's
		// window.
		imm.hideSoftInputFromWindow(locationInput.getWindowToken(), 0);
	}

	/**
	 * Call when recive response from background service
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

		// The dialog is dismissed for every code, including 0 ("running"), so a running update
		// also closes it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (resultCode) {
		case 0:
			Log.d(TAG, "Running");
			break;
		case 1:
			Log.d(TAG, "SUCESS");
			ArrayList<Map<String, UserProfile>> searchResult = null;
			ArrayList<Map<String, PackageDTO>> packageSearchResult = null;

			boolean searchResultEmpty;
			// search user type 3 is a package search
			if (searchUserType.intValue() != 3) {
				searchResult = TalveraApplicationContext
						.getTalveraApplicationContext().getSearchResult();
				Log.d(TAG, "searchResult.size" + searchResult.size());
				searchResultEmpty = searchResult.isEmpty();
			} else {
				packageSearchResult = TalveraApplicationContext
						.getTalveraApplicationContext()
						.getPackageSearchResult();
				Log.d(TAG, "packageSearchResult.size"
						+ packageSearchResult.size());
				searchResultEmpty = packageSearchResult.isEmpty();
			}

			// getBoolean returns false when the key is missing, so the code then falls back to the
			// searched-location geo point.
			boolean isSearchForMyLocation = resultData
					.getBoolean("isSearchForMyLocation");
			Log.d(TAG, "isSearchForMyLocation:" + isSearchForMyLocation);

			if (!searchResultEmpty) {
				Intent searchListIntent = new Intent(this,
						SearchResultListActivity.class);

				// The trimmed location text goes to the result list; for example "  Paris " is
				// sent as "Paris".
				searchListIntent.putExtra("location", locationInput.getText()
						.toString().trim());

				searchListIntent.putExtra("searchUserType", searchUserType);
				
				searchListIntent.putExtra("isSearchForMyLocation", isSearchForMyLocation);
				// Only one geo point key is added, chosen by the flag, so the receiving activity
				// must read the key that matches isSearchForMyLocation.
				if(isSearchForMyLocation){
					ParcelableGeoPoint parGeo = resultData.getParcelable("myLocationGeoPoint");
					searchListIntent.putExtra("myLocationGeoPoint", parGeo);
				}else{
					ParcelableGeoPoint parGeo = resultData.getParcelable("searchLocationGeoPoint");
					searchListIntent.putExtra("searchLocationGeoPoint", parGeo);
				}
				
				((TalveraTabViewActivity) getParent().getParent())
						.setCurrentTab(2);

				// The tab is switched to index 2 before the child is started, so the result list
				// opens on the visible search tab.
				if (SearchActivityGroup.searchActivityGroup != null) {
					SearchActivityGroup.searchActivityGroup.resetActivityGroup();
					SearchActivityGroup.searchActivityGroup.startChildActivity(
							"searchResultListActivity", searchListIntent);
				}
				// The location field is cleared only after a successful navigation; an empty
				// result keeps the typed text.
				locationInput.setText("");
			} else {
				// An empty result list is reported as an error instead of opening an empty list
				// screen.
				showErrorAlert(getString(R.string.Error), "Records not found");
			}
			break;

		case 2:
			Log.d(TAG, "ERROR");
			// Error code 2 shows the service's "message" string.
			showErrorAlert(getString(R.string.Error),
					resultData.getString("message"));
			break;
		}
	}

	private void showErrorAlert(String title, String message) {
		// The parent activity is used as the dialog context, matching how this activity runs
		// inside an activity group.
		AlertDialog errorAlert = new AlertDialog.Builder(getParent()).create();
		errorAlert.setIcon(android.R.drawable.ic_dialog_info);
		errorAlert.setTitle(title);
		errorAlert.setMessage(message);
		errorAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		errorAlert.show();
	}

	/**
	 * Call on user press any category button
	 * 
	 * @param view
	 */
	public void categoryClickHandler(View view) {

		// Both shared lists are cleared so that onReceiveResult never reads results left over from
		// an earlier search.
		TalveraApplicationContext.getTalveraApplicationContext()
				.setSearchResult(null);
		TalveraApplicationContext.getTalveraApplicationContext()
				.setPackageSearchResult(null);

		// The tag must hold an integer string, otherwise parseInt throws NumberFormatException;
		// for example, the tag "3" gives a package search.
		searchUserType = Integer.parseInt(view.getTag().toString());

		progressDialog = ProgressDialog.show(getParent(), "",
				getString(R.string.searching), true);

		Intent serviceIntent = new Intent(this, SearchService.class);
		if (searchUserType.intValue() != 3) {
			// Every type except 3 uses the near-location user search action.
			serviceIntent.setAction("search.userby.nearlocation");
		} else {
			serviceIntent.setAction("package.search");
		}
		serviceIntent.putExtra("receiver", mReceiver);
		// The type is sent as a string, so "3" rather than the Integer 3.
		serviceIntent.putExtra("user_type", searchUserType.toString());
		startService(serviceIntent);

	}

}
