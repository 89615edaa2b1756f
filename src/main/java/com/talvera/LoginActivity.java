/*
 * Runs the login screen and, after a successful login, opens the screen the caller asked for.
 * onCreate reads launch extras that name the target: a profile id, a tab id, chat options and a
 * search type. onResume loads the stored user name and password from the default shared
 * preferences into the fields and creates preferenceEditor. The login button validates the fields,
 * clears the old auth token and starts UserService with mReceiver. onReceiveResult then stores the
 * user name, marks the user logged in and starts the child activity of the group that
 * redirectTabId selects. onResume must have run before an error result arrives, since the error
 * branch uses preferenceEditor without a guard.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvera.service.UserService;
import com.talvera.utils.CommonUtils;

/**
 * 
 * This activity display login screen which contains the login textbox and
 * buttons.
 * 
 * 
 */
public class LoginActivity extends Activity implements TalveraResultReceiver.Receiver{
	
	private final String TAG = getClass().getSimpleName();

	/**
	 * Login textbox for user name
	 */
	public EditText userName = null;

	/**
	 * Login textbox for password
	 */
	public EditText password = null;

	/**
	 * Represents the user name
	 */
	private String userNameStr = null;

	/**
	 * Represents the password
	 */
	private String passwordStr = null;

	/**
	 * Shown while authentication runs and dismissed on any result or on destroy.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Represents the user's profile id
	 */
	private String userProfileId = null;

	/**
	 * Identifier for selected option from tab. This variable use to display
	 * selected tab content after logged in.
	 */
	private Integer redirectTabId = null;
	
	/**
	 * Identifier for Profile activity search user type
	 */
	private int searchUserType = 0;

	/**
	 * Communication medium between services
	 */
	private TalveraResultReceiver mReceiver;

	/**
	 * Created in onResume and therefore null until the first resume; both result branches write
	 * through it.
	 */
	protected SharedPreferences.Editor preferenceEditor;

	private SharedPreferences preferences;
	
	/**
	 * Read only when redirectTabId is 3; when true, ChatActivity opens instead of the message
	 * history.
	 */
	private boolean showChatActivity = false;
	
	/**
	 * Passed to ChatActivity only when showChatActivity is set.
	 */
	private String chatUserName = "";

	/**
	 * Tapping this text opens ForgotPassActivity, the same screen that forgetPassHandler opens.
	 */
	private TextView forgotPassText;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_view_scroll);
		// The screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The Handler is created on the UI thread, so service results are delivered there.
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);

		userName = (EditText) findViewById(R.id.Username);
		password = (EditText) findViewById(R.id.Password);
		forgotPassText = (TextView) findViewById(R.id.forgot_pass_txt);

		// getExtras returns null when the intent has no extras, and the next lines would then
		// throw, so every caller must supply extras.
		Bundle bundle = getIntent().getExtras();

		userProfileId = bundle.getString("userProfileId");
		// getInt returns 0 when the key is missing, and 0 matches no redirect case, so nothing
		// opens after login.
		redirectTabId = bundle.getInt("redirectTabId");
		showChatActivity = bundle.getBoolean("showChatActivity",false);
		// Null when absent, which is what ChatActivity then receives.
		chatUserName = bundle.getString("chatUserName");
		try {
			// A missing key yields 0.
			searchUserType = bundle.getInt("searchUserType");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "userProfileId:" + userProfileId);
		
		forgotPassText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent forgotPassIntent = new Intent(LoginActivity.this,ForgotPassActivity.class);
				startActivity(forgotPassIntent);
			}
		});
	}

	/**
	 * Method will display signup screen.
	 * 
	 * @param view
	 */
	public void onSignUpButtonClick(View view) {
		// Uses the shared CommonUtils check rather than this class's isConnectionAvailable.
		if (CommonUtils.getInstance().isConnectionAvailable()) {
			Intent signupIntent = new Intent(this, SignupActivity.class);
			startActivity(signupIntent);
		} else {
			showErrorAlert(getString(R.string.connection_unreachable));
		}
	}

	/**
	 * Validate the login fields and start the authentication
	 * 
	 * @param view
	 */
	public void onLoginButtonClick(View view) {
		// Login proceeds only when both fields are non-empty.
		if (userName.getText().toString().compareTo("") != 0
				&& password.getText().toString().compareTo("") != 0
				&& userName.getText().toString() != null
				&& password.getText().toString() != null) {
			// if user name and password not left blank do the service call
			userNameStr = userName.getText().toString();
			passwordStr = password.getText().toString();
			Log.d(TAG, "User Name " + userNameStr);

			// The dialog is created on the parent activity, which hosts this screen in its group.
			progressDialog = ProgressDialog.show(getParent(), "",
					getString(R.string.Authenticating), true);
			authenticate(userNameStr, passwordStr);
		} else {
			// When both fields are empty, the user name message wins.
			if (userName.getText().toString().compareTo("") == 0) {
				showErrorAlert(getString(R.string.empty_username));
			} else {
				showErrorAlert(getString(R.string.empty_password));
			}
		}

	}

	/**
	 * Shows error alert
	 * @param message
	 */
	private void showErrorAlert(String message) {
		AlertDialog invalidAlert = new AlertDialog.Builder(getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(getString(R.string.Error));
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Pressing OK on any error alert wipes both fields, including after a
						// connection error.
						clearFields();
					}
				});
		invalidAlert.show();
	}

	/**
	 * Clear login fields
	 */
	public void clearFields() {
		userName.setText("");
		password.setText("");
		userName.requestFocus();
	}

	/**
	 * Service call to authenticate user
	 * 
	 * @param username
	 *            user name
	 * @param password
	 *            user password
	 */
	private void authenticate(String username, String password) {
		// The previous token is cleared before the request, so no stale token remains while
		// authentication runs.
		TalveraApplicationContext.getTalveraApplicationContext()
				.setLoggedUser_Authorization_token(null);
		Intent serviceIntent = new Intent(this, UserService.class);
		serviceIntent.setAction("user.authenticate");
		serviceIntent.putExtra("username", username);
		serviceIntent.putExtra("password", password);
		// The service replies through this receiver with codes 0, 1 or 2.
		serviceIntent.putExtra("receiver", mReceiver);
		startService(serviceIntent);
	}

	/**
	 * Call when receive the response bundle results
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The progress dialog closes on every code, including 0.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (resultCode) {
		case 0:
			Log.d(TAG, "Running");
			break;
		case 1:
			Log.d(TAG, "SUCESS");
			// Any exception here is swallowed, including a null preferenceEditor, so a failed
			// preference write never blocks the redirect.
			try {
				// Update 4coffee preference settings; the password is not kept.
				preferenceEditor.putString("txt4Coffee_uname", userName
						.getText().toString());
				// Only the user name is stored, so the next onResume fills the password field with
				// the empty default.
				preferenceEditor.remove("txt4Coffee_pw");
				preferenceEditor.commit();

			} catch (Exception e) {
				// Ignore exception
			}

			TalveraApplicationContext.getTalveraApplicationContext()
					.setUserLoggedIn(true);
			if (TalveraApplicationContext.getTalveraApplicationContext()
					.isUserLoggedIn()) {
				Intent intent = null;

				// redirectTabId is unboxed here; 1 opens contacts, 2 opens a user profile, 3 opens
				// messages, 4 opens my profile, and any other value opens nothing.
				switch (redirectTabId) {
				case 1:
					// Relies on the static group instance having been set when that tab was
					// created.
					MyContactsActivityGroup.myContactsActivityGroup.resetActivityGroup();

					Intent myContactIntent = new Intent(this,
							MyContactsActivity.class);
					myContactIntent.putExtra("userProfileId", userProfileId);
					MyContactsActivityGroup.myContactsActivityGroup
							.startChildActivity("myContactsActivity",
									myContactIntent);
					break;
				case 2:
					SearchActivityGroup.searchActivityGroup.resetActivityGroup();
					Intent userProfileIntent = new Intent(this,
							UserProfileActivity.class);
					userProfileIntent.putExtra("userProfileId", userProfileId);
					userProfileIntent.putExtra("searchUserType", searchUserType);
					// searchUserType is forwarded so the profile screen knows which search it came
					// from.
					SearchActivityGroup.searchActivityGroup.startChildActivity(
							"userProfileActivity", userProfileIntent);
					break;
				case 3:
					
					// A failed reset is ignored and the child activity is still started.
					try {
						MessageActivityGroup.messageActivityGroup
						.resetActivityGroup();
					} catch (Exception e) {
					}
					
					intent = new Intent(this,
							MessageHistroryActivity.class);
					String activityId = "messageHistroryActivity";
					
					// For example, with showChatActivity true the child id becomes "chatActivity"
					// and the chat user name is attached.
					if(showChatActivity){
						intent = new Intent(this,
								ChatActivity.class);
						activityId = "chatActivity";
						intent.putExtra("chatUserName", chatUserName);
					}
					
					// Both target activities receive the profile id.
					intent.putExtra("userProfileId", userProfileId);
							
					MessageActivityGroup.messageActivityGroup.startChildActivity(activityId,
							intent);
					break;
				case 4:
					// Tab 4 resets the More group and opens the profile screen there.
					MoreActivityGroup.moreActivityGroup.resetActivityGroup();
					Intent myProfileIntent = new Intent(this,
							MyProfileActivity.class);
					myProfileIntent.putExtra("userProfileId", userProfileId);
					MoreActivityGroup.moreActivityGroup.startChildActivity(
							"myProfileActivity", myProfileIntent);
					break;
				default:
					break;
				}

			}
			break;

		case 2:
			Log.d(TAG, "ERROR");
			// Clear Preference settings.
			preferenceEditor.putString("txt4Coffee_uname", "");
			preferenceEditor.putString("txt4Coffee_pw", "");
			preferenceEditor.commit();
			// The service's "message" string is shown, and pressing OK clears the fields.
			showErrorAlert(resultData.getString("message"));
			break;
		}
	}

	/**
	 * Check internet connectivity status.
	 * 
	 * @return
	 */
	public boolean isConnectionAvailable() {
		// Any exception while querying connectivity counts as no connection.
		try {

			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMgr.getActiveNetworkInfo();
			// A null active network means no connection.
			if (info == null)
				return false;
			// The network state's name is compared as a string; only "CONNECTED" returns true.
			if (info.getState().toString().equals("CONNECTED")) {

				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Call on press forget password button
	 * 
	 * @param view
	 */
	public void forgetPassHandler(View view) {
		Intent forgotPassIntent = new Intent(this, ForgotPassActivity.class);
		startActivity(forgotPassIntent);
	}

	/**
	 * Populate User name and pass word from 4Coffee
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Populate User name and pass word from 4Coffee
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferenceEditor = preferences.edit();

		// Missing keys default to the empty string, which leaves the fields blank.
		String enteredUsername = preferences.getString("txt4Coffee_uname", "");
		String enteredPassword = preferences.getString("txt4Coffee_pw", "");
		userName.setText(enteredUsername);
		password.setText(enteredPassword);
	}

	/**
	 * Show application info.
	 */
	public void infoClickHandler(View view) {

		// Unlike the error alerts, this dialog uses this activity as its context.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.info_dialog);
		dialog.setTitle("TalveRa");
		// The dialog can be dismissed with back as well as with its button.
		dialog.setCancelable(true);
		// set the message to display
		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText(getText(R.string.info_text));

		// set the custom dialog components - image
		ImageView image = (ImageView) dialog.findViewById(R.id.alertImage);
		image.setImageResource(R.drawable.info_icon);

		// set the ok button
		Button button = (Button) dialog.findViewById(R.id.Button01);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Detaching the receiver stops late authentication results from reaching a destroyed
		// activity.
		mReceiver.setReceiver(null);
		mReceiver = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		Log.e(TAG, "ACTIVITY DESTROY");
	}
}
