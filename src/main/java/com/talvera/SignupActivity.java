package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvera.dto.User;
import com.talvera.map.utils.MyLocation;
import com.talvera.service.UserService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-up screen: collects the new user's details over two flipped pages and
 * passes them to UserService.
 */
public class SignupActivity extends Activity implements TalveraResultReceiver.Receiver {
	/**
	 * Used as the log tag for every message from this screen.
	 */
	private final String TAG = getClass().getSimpleName();
	private ViewFlipper viewFlipper;
	private Button previousButton;
	private Button nextButton;
	private int currentPageNumber = 0;
	private EditText name;
	private EditText email;
	private EditText mobile;
	private EditText password;
	private EditText repeatPass;
	private EditText address;
	private EditText postalCode;
	private EditText signup_interests;
	private EditText signup_skills;
	private EditText signup_linkedInProfile;
	ProgressDialog progressDialog = null;
	private Button countrySelectBtn;
	private Button detectLocationBtn;
	/**
	 * Public and static, so the value outlives this instance and other classes can set it. The
	 * form is rejected while it is null or empty.
	 */
	public static String countryID;
	static Double longitude = null;
	static Double latitude = null;
	/**
	 * Starts as "4", the same code the spinner listener gives "Angel", so it is never empty.
	 */
	private String user_type = "4";
	public static TextView countryText;
	/**
	 * TalveraResultReceiver for intent service
	 */
	private TalveraResultReceiver mReceiver;
	MyLocation myLocation = null;
	private boolean locationRetrieved;
	public static String state;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.signup_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// instantiate talvera result receiver
		mReceiver = new TalveraResultReceiver(new Handler());
		// set receiver
		mReceiver.setReceiver(this);

		myLocation = new MyLocation();

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		previousButton = (Button) findViewById(R.id.previousButton);
		nextButton = (Button) findViewById(R.id.nextButton);
		detectLocationBtn = (Button) findViewById(R.id.button1);
		countrySelectBtn = (Button) findViewById(R.id.country_select_btn);
		Spinner spinner = (Spinner) findViewById(R.id.category_spinner);
		name = (EditText) findViewById(R.id.signup_user_name);
		email = (EditText) findViewById(R.id.signup_email);
		mobile = (EditText) findViewById(R.id.mobile_input);
		password = (EditText) findViewById(R.id.signup_password);
		repeatPass = (EditText) findViewById(R.id.signup_retype_pass);
		address = (EditText) findViewById(R.id.signup_address_input);
		postalCode = (EditText) findViewById(R.id.signup_postal_input);
		countryText = (TextView) findViewById(R.id.countrymiddle);
		signup_skills = (EditText) findViewById(R.id.signup_skills);
		signup_interests = (EditText) findViewById(R.id.signup_interests);
		signup_linkedInProfile = (EditText) findViewById(R.id.signup_linkdinprofile);

		

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.category_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				// Maps the spinner label to a user type code. A label not listed here keeps the
				// previous code.
				String selected = parentView.getItemAtPosition(position).toString();
				if (selected.compareTo("Angel") == 0) {
					user_type = "4";

				} else if (selected.compareTo("Consultancy") == 0) {
					user_type = "2";

				} else if (selected.compareTo("Entrepreneur") == 0) {
					user_type = "8";

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
		detectLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Postal code and country stay locked while detection runs. They unlock in
				// gotLocation, on an error result, or right away when there is no connection.
				postalCode.setEnabled(false);
				countrySelectBtn.setEnabled(false);

				if (isConnectionAvailable()) {
					progressDialog = ProgressDialog.show(SignupActivity.this, "",
							getString(R.string.PleaseWait), true);
					// The result arrives through locationResult, which also dismisses this dialog.
					myLocation.getLocation(SignupActivity.this, locationResult, null);
				} else {
					// display alert for missing internet connection
					showAlert("Please check Internet Connection", "Error");
					postalCode.setEnabled(true);
					countrySelectBtn.setEnabled(true);
				}
			}
		});

		// currentPageNumber is always 0 when onCreate runs, so the first page opens with Previous
		// hidden.
		if (currentPageNumber == 0) {
			previousButton.setEnabled(false);
			previousButton.setVisibility(View.GONE);
			nextButton.setEnabled(true);
		} else if (currentPageNumber == 1) {
			nextButton.setEnabled(false);
			previousButton.setEnabled(true);
		}

	}

	/**
	 * public boolean isConnectionAvailable()is used to check internet
	 * connection available or not
	 * 
	 * @return boolean. values are true or false.
	 */
	public boolean isConnectionAvailable() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo i = conMgr.getActiveNetworkInfo();
			if (i == null) {
				return false;
			}
			// Compares the state's name with "CONNECTED". Any exception counts as no connection.
			if (i.getState().toString().equals("CONNECTED")) {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * This is a button click listener method for the next button; flips to
	 * the next sign-up page.
	 * 
	 * @param view
	 *            the view
	 */
	public void signupNextClickHandler(View view) {
		viewFlipper.setInAnimation(this, R.anim.view_transition_in_left);
		viewFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
		viewFlipper.showNext();

		// Pages are numbered 0 and 1, and page 1 is the last. Next is hidden there.
		currentPageNumber++;
		if (currentPageNumber == 0) {
			previousButton.setEnabled(false);
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setEnabled(true);
			nextButton.setVisibility(View.GONE);
		} else if (currentPageNumber == 1) {
			nextButton.setEnabled(false);
			previousButton.setEnabled(true);
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		}
	}

	/**
	 * This is a button click listener method for the previous button; flips
	 * back to the previous sign-up page.
	 * 
	 * @param view
	 *            the view
	 */
	public void signupPreviousClickHandler(View view) {
		viewFlipper.setInAnimation(this, R.anim.view_transition_in_right);
		viewFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
		viewFlipper.showPrevious();

		// Going back to page 0 hides Previous and shows Next again.
		currentPageNumber--;
		if (currentPageNumber == 0) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		} else if (currentPageNumber == 1) {
			nextButton.setEnabled(false);
			previousButton.setEnabled(true);
		}
	}

	/**
	 * onDestroy() is a life-cycle method of Activity.It is called before the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		mReceiver.setReceiver(null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * onPause() is a life-cycle method of Activity.It is called as part of the
	 * activity lifecycle when an activity is going into the background, but has
	 * not (yet) been killed.
	 */
	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * onResume() is a life-cycle method of Activity.It is called after
	 * onRestoreInstanceState(Bundle), onRestart(), or onPause(), for your
	 * activity to start interacting with the user.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * public void onReceiveResult(int resultCode, Bundle resultData) This is
	 * implemented to receive result from service.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Assumes a progress dialog was shown before the service was started.
		progressDialog.dismiss();
		switch (resultCode) {
		case 0:

			Log.d(TAG, "Running");
			break;
		case 1:
			Log.d(TAG, "SUCESS");
			// The "Success" title makes the OK button finish this activity.
			showAlert(resultData.getString("message"), "Success");
			break;
		case 2:
			// error happened
			Log.d(TAG, "ERROR");
			// Unlocks the location fields so the user can correct them and try again.
			postalCode.setEnabled(true);
			countrySelectBtn.setEnabled(true);

			showAlert(resultData.getString("message"), "Error");
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard on any touch on the screen.
	 * 
	 * @param touchevent
	 *            the touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(touchevent);
	}

	public void signupClickHandler(View view) {

		// data to be sent to server-side
		String user_name = null;
		String user_email = null;
		String user_pwd = null;
		String address_postcode = null;

		// validation - blank name field, invalid email, password/repeat
		// password mismatch, postal code length
		if (name.getText().toString().trim().compareTo("") == 0) {
			showAlert("Please enter Name.", "Error");
		}

		else if (name.getText().toString().trim().compareTo("") != 0
				&& name.getText().toString().trim().length() < 3) {

			showAlert("Please enter at least 3 characters for" + " the name.", "Error");

		} else if (email.getText().toString().trim().compareTo("") == 0) {
			showAlert("Please enter Email.", "Error");
		}

		else if (validateEmail(email.getText().toString().trim()) != true) {
			// display alert for invalid email address
			showAlert("Invalid Email address.", "Error");
		}

		else if (mobile.getText().toString().trim().compareTo("") == 0) {
			showAlert("Please enter Mobile No.", "Error");
		}

		else if (password.getText().toString().trim().compareTo("") == 0) {
			showAlert("Please enter Password.", "Error");
		} else if (password.getText().toString().trim().compareTo("") != 0
				&& password.getText().toString().trim().length() < 6) {

			showAlert("Please enter at least 6 characters for the" + " password.", "Error");

		} else if (!password.getText().toString().trim()
				.equals(repeatPass.getText().toString().trim())) {
			// display alert for password mismatch
			showAlert("Password and repeat password fields does not match.", "Error");
		}

		else if (repeatPass.getText().toString().trim().compareTo("") == 0) {
			showAlert("Please enter Repeat Password.", "Error");

		} else if (user_type.compareTo("") == 0) {

			showAlert("Please enter user type.", "Error");
		} else if (postalCode.getText().toString().trim().compareTo("") == 0) {
			showAlert("Please enter Postal Code.", "Error");

		} else if (postalCode.getText().toString().trim().compareTo("") != 0
				&& postalCode.getText().toString().trim().length() != 4)

		{

			showAlert("Please enter 4 characters for the postal" + " code.", "Error");

		} else if (countryID == null || countryID.compareTo("") == 0) {
			showAlert("Please enter Country.", "Error");
		}

		// if all user selection fields entered correctly then process request
		else {
			if (!password.getText().toString().trim()
					.equals(repeatPass.getText().toString().trim())) {
				// display alert for password mismatch
				showAlert("Password and repeat password fields does not match.", "Error");
			} else {
				Log.e(TAG, "***************" + user_type);

				progressDialog = ProgressDialog.show(SignupActivity.this, "",
						getString(R.string.PleaseWait), true);

				User newUser = new User();

				// The untrimmed text is sent. A name of " Bob " passes the trimmed check and is
				// sent with its spaces.
				user_name = this.name.getText().toString();
				user_email = email.getText().toString();
				user_pwd = password.getText().toString();
				address_postcode = postalCode.getText().toString();
				newUser.setUser_type(user_type);
				newUser.setUser_name(user_name);
				newUser.setUser_email(user_email);
				newUser.setUser_pwd(user_pwd);
				newUser.setAddress_country_id(countryID);
				newUser.setAddress_postcode(address_postcode);
				newUser.setUser_mobile(mobile.getText().toString());
				newUser.setSkills(signup_skills.getText().toString());
				newUser.setIntersets(signup_interests.getText().toString());
				newUser.setLinkedin(signup_linkedInProfile.getText().toString());

				// Without a detected location, both coordinates are sent as 0.0.
				if (locationRetrieved) {
					newUser.setLatitude(latitude);
					newUser.setLongitude(longitude);

				} else {
					newUser.setLatitude(0.0);
					newUser.setLongitude(0.0);

				}
				Intent serviceIntent = new Intent(SignupActivity.this, UserService.class);
				// UserService gets the new user under this action name. Its result comes back
				// through mReceiver to onReceiveResult.
				serviceIntent.setAction("user.insertuser");

				// attach talvera result receiver object to intent
				serviceIntent.putExtra("receiver", mReceiver);
				serviceIntent.putExtra("newUser", newUser);
				// service handler
				startService(serviceIntent);
			}

		}
	}

	/**
	 * Opens the country selection screen.
	 */

	public void selectCountryHandler(View view) {

		// countryID must be set by the time Sign up is pressed, or validation stops at the country
		// check.
		Intent selectCountryIntent = new Intent(this, SelectCountryActivity.class);
		startActivity(selectCountryIntent);
	}

	private void showAlert(String message, final String title) {
		AlertDialog invalidAlert = new AlertDialog.Builder(this).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the "Success" title closes the screen on OK. "Successful", from
						// location detection, only dismisses the dialog. Other titles leave it to
						// the dialog's default close.
						if (title.compareTo("Success") == 0) {
							finish();
						} else if (title.compareTo("Successful") == 0) {
							invalidAlert.dismiss();
						}

					}
				});
		invalidAlert.show();
	}

	/**
	 * boolean validateEmail(String Email) performs the actual validation The
	 * pttn used here is '^.+@.+\.[a-zA-Z]+' which validates email with
	 * characters
	 */
	boolean validateEmail(String Email) {
		if (Email.length() == 0) {
			return false;
		} else {
			String pttn = "^.+@.+\\.[a-zA-Z]+";
			Pattern p = Pattern.compile(pttn);
			Matcher m = p.matcher(Email);
			boolean foundMatch = m.matches();

			return foundMatch;
		}
	}

	/**
	 * this is a callback function from Location class
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

		@Override
		public void gotLocation(final Location location, Bundle bundle) {

			// Views are touched below, so the work is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A failed dismiss is ignored so the fields below are still unlocked.
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

					// A null location keeps the earlier coordinates and locationRetrieved as they
					// were.
					if (location != null) {

						longitude = location.getLongitude();
						Log.d(TAG, "longitude: " + longitude);
						latitude = location.getLatitude();
						Log.d(TAG, "latitude: " + latitude);

						locationRetrieved = true;
						showAlert("auto detecting location was successful", "Successful");
					}

					postalCode.setEnabled(true);
					countrySelectBtn.setEnabled(true);
				}
			});

		}
	};
}
