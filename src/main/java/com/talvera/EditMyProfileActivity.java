/*
 * Shows a two-page profile form prefilled from the EditProfile held by TalveraApplicationContext,
 * checks the input, and sends an edited User to UserService with this activity's result receiver.
 * onCreate binds the views and listeners. onResume decides which picture to show. onReceiveResult
 * handles the service reply and passes its message to showAlert, whose title decides what OK does.
 * The location callback writes static latitude and longitude, and countryText and countryID are
 * public static, so they are reachable without an instance. Inflation, dialogs and onResume all go
 * through getParent(), so the activity must run inside a host activity.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvera.camera.CameraPreview;
import com.talvera.dto.EditProfile;
import com.talvera.dto.User;
import com.talvera.map.utils.MyLocation;
import com.talvera.service.UserService;
import com.talvera.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edit Profile
 * 
 */
public class EditMyProfileActivity extends Activity implements TalveraResultReceiver.Receiver
{

	/**
	 * Log tag taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Holds the two form pages; the Next and Previous handlers flip it and keep currentPageNumber
	 * in step with the page shown.
	 */
	private ViewFlipper viewFlipper = null;

	private Button previousButton = null;
	private Button nextButton = null;
	/**
	 * Submit button bound to sign_up_button; its handler runs the whole validation chain before
	 * any request is sent.
	 */
	public Button updateButton = null;
	/**
	 * Shown while a location lookup or an update is in flight, and dismissed by gotLocation or
	 * onReceiveResult.
	 */
	private ProgressDialog progressDialog = null;

	/** pic from camera view image */
	private ImageView myProfileImage = null;

	/** keeps track of current tab page number wise */
	private int currentPageNumber = 0;

	/** receives results from the web service */
	private TalveraResultReceiver mReceiver = null;

	/** keeps location detected from geolocation */
	static Double longitude = null;
	/**
	 * Static, so the values outlive this instance; an update sends them only when this instance's
	 * locationRetrieved flag is set.
	 */
	static Double latitude = null;

	/** to make request for detecting location */
	MyLocation myLocation = null;

	/** fields which keeps user input */
	private EditText userskills = null;
	private EditText userInterests = null;
	private EditText userLinkedInProfile = null;
	protected SharedPreferences.Editor preferenceEditor;
	protected SharedPreferences preferences;
	private EditText password;
	private EditText repeatPass;
	private TextView editName;
	private TextView editEmail;
	private EditText mobile;
	/**
	 * Category code as text: starts from the profile's numeric type, and the spinner overwrites it
	 * with "2", "4" or "8"; an empty value blocks submission.
	 */
	private String user_type;
	private TextView editPostal;

	private Button detectLocationBtn = null;
	private Button selectCountrybtn = null;
	private String fullName;
	private String email;
	/**
	 * Profile snapshot used only in onCreate to prefill the form; the update request is built from
	 * the form, not from this object.
	 */
	private EditProfile editProfile = null;

	private String addressTwo;

	/**
	 * Stored picture name or URL from the profile; the literal "default_profile.png" makes
	 * onResume show the local placeholder instead of loading it.
	 */
	String profileImageUrl = null;

	/**
	 * Local path of a newly chosen picture; when non-null at submit it is attached to the request
	 * for upload.
	 */
	String imageUri = null;

	private String mobile_received;

	private String profileName;

	private String country;

	private String uskills;

	private int type;

	/**
	 * Country name shown in the form; the submit check rejects it when empty.
	 */
	public static TextView countryText;

	/**
	 * Country id sent with the update, seeded from the profile; it must be non-null and non-empty
	 * to submit.
	 */
	public static String countryID;

	private Bitmap profileBitmap;

	/**
	 * Set only when gotLocation receives a non-null Location; while false, the update sends 0.0
	 * for both coordinates.
	 */
	private boolean locationRetrieved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// The parent activity is the inflation Context, so getParent() must be non-null when this
		// runs.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.edit_profile_view, null);
		this.setContentView(viewToLoad);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		myLocation = new MyLocation();
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		previousButton = (Button) findViewById(R.id.previousButton);
		nextButton = (Button) findViewById(R.id.nextButton);
		updateButton = (Button) findViewById(R.id.sign_up_button);

		myProfileImage = (ImageView) findViewById(R.id.profileImage);
		selectCountrybtn = (Button) this.findViewById(R.id.country_select_btn);
		detectLocationBtn = (Button) this.findViewById(R.id.button1);
		countryText = (TextView) this.findViewById(R.id.countrymiddle);

		editName = (TextView) this.findViewById(R.id.signup_user_name);
		editEmail = (TextView) this.findViewById(R.id.signup_email);
		editPostal = (TextView) this.findViewById(R.id.signup_postal_input);
		this.password = (EditText) this.findViewById(R.id.signup_password);
		this.repeatPass = (EditText) this.findViewById(R.id.signup_retype_pass);
		this.mobile = (EditText) this.findViewById(R.id.mobile_input);
		userskills = (EditText) findViewById(R.id.signup_skills);
		userInterests = (EditText) findViewById(R.id.signup_interests);
		userLinkedInProfile = (EditText) findViewById(R.id.signup_linkdinprofile);
		// Prefill source for every field below; a null EditProfile would throw on the next line.
		editProfile = TalveraApplicationContext.getTalveraApplicationContext().getEditProfile();
		profileImageUrl = editProfile.getProfileImageUrl();
		countryID = editProfile.getCountryId();
		countryText.setText(editProfile.getCountry());
		editName.setText(editProfile.getProfileName());
		editEmail.setText(editProfile.getEmail());
		editPostal.setText(editProfile.getAddressTwo());
		mobile.setText(editProfile.getMobile());
		userskills.setText(editProfile.getSkills());
		// Appending an empty string turns the numeric type into text, e.g. 4 becomes "4", matching
		// the codes compared below and in the spinner listener.
		user_type = editProfile.getType() + "";
		Log.d(TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + user_type);

		myProfileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chooseImageSource();
			}
		});

		// disables previous btn as initially the first page is shown
		if (currentPageNumber == 0) {
			previousButton.setEnabled(false);
			previousButton.setVisibility(View.GONE);
			nextButton.setEnabled(true);
		}
		// disables next btn if second page is shown
		else if (currentPageNumber == 1) {
			nextButton.setEnabled(false);
			previousButton.setEnabled(true);
		}

		// Each array lists the same three categories with one of them first; the type chosen below
		// puts the profile's own category at position 0, the spinner's initial item.
		String[] category_array_one = { "Investor", "Consultant", "Entrepreneur" };
		String[] category_array_two = { "Consultant", "Investor", "Entrepreneur" };

		String[] category_array_three = { "Entrepreneur", "Investor", "Consultant" };

		// Code 2 uses the Consultant-first list, 4 the Investor-first list, and 8 the
		// Entrepreneur-first list; any other code leaves the spinner without an adapter, so
		// user_type keeps its prefilled value.
		if (user_type.compareTo("2") == 0) {

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, category_array_two);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);

		}

		else if (user_type.compareTo("4") == 0) {

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, category_array_one);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);

		}

		else if (user_type.compareTo("8") == 0) {

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, category_array_three);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(spinnerArrayAdapter);

		}

		// Maps the chosen label back to its code: Investor gives "4", Consultant "2", Entrepreneur
		// "8"; other labels leave user_type unchanged.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				String valueSpinner = parentView.getItemAtPosition(position).toString();

				if (valueSpinner.compareTo("Investor") == 0) {

					user_type = "4";

				} else if (valueSpinner.compareTo("Consultant") == 0) {

					user_type = "2";

				} else if (valueSpinner.compareTo("Entrepreneur") == 0) {

					user_type = "8";

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		// Slides back one page with right-hand animations and lowers the counter; on reaching page
		// 0 it hides Previous and shows Next again.
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				viewFlipper.setInAnimation(EditMyProfileActivity.this, R.anim.view_transition_in_right);
				viewFlipper.setOutAnimation(EditMyProfileActivity.this, R.anim.view_transition_out_right);
				viewFlipper.showPrevious();

				currentPageNumber = currentPageNumber - 1;

				if (currentPageNumber == 0) {
					// disable previous if first page
					previousButton.setEnabled(false);
					nextButton.setEnabled(true);
					previousButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
				} else if (currentPageNumber == 1) {
					nextButton.setEnabled(false);
					previousButton.setEnabled(true);
				}
			}
		});

		// Slides forward one page and raises the counter; from page 0 the counter becomes 1, so
		// Next is disabled and hidden and Previous shown.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				viewFlipper.setInAnimation(EditMyProfileActivity.this, R.anim.view_transition_in_left);
				viewFlipper.setOutAnimation(EditMyProfileActivity.this, R.anim.view_transition_out_left);
				viewFlipper.showNext();

				// increments page number
				currentPageNumber = currentPageNumber + 1;

				if (currentPageNumber == 0) {
					// disable previous if first page
					previousButton.setEnabled(false);
					previousButton.setVisibility(View.VISIBLE);
					nextButton.setEnabled(true);
					nextButton.setVisibility(View.GONE);
				} else if (currentPageNumber == 1) {
					// disables next if last page
					nextButton.setEnabled(false);
					previousButton.setEnabled(true);
					previousButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.GONE);
				}
			}
		});

		// The country picker is started as a child of MoreActivityGroup under the id
		// "editCountryActivity", not through startActivity.
		selectCountrybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent selectCountryIntent = new Intent(EditMyProfileActivity.this, EditCountryActivity.class);
				MoreActivityGroup.moreActivityGroup.startChildActivity("editCountryActivity", selectCountryIntent);
			}
		});
		/*
		 * checks if internet is available and, if so, requests the current
		 * location of the user; otherwise shows an internet connection message
		 */

		detectLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (isConnectionAvailable()) {
					// The dialog is tied to the parent activity, and the true argument makes it
					// indeterminate; gotLocation dismisses it.
					progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.PleaseWait), true);
					// The result arrives later in locationResult below, not as a return value.
					myLocation.getLocation(EditMyProfileActivity.this, locationResult, null);

				}

				else {

					showAlert("Please check Internet Connection", "Error");
				}
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Checks run top to bottom and stop at the first failure, showing one Error alert;
				// the request is built only when every check passes. Names are trimmed first, so
				// "Al" fails the 3-character minimum and "Ali" passes.
				if (editName.getText().toString().trim().compareTo("") == 0) {
					showAlert("Please enter Name.", "Error");

				} else if (editName.getText().toString().trim().compareTo("") != 0
						&& editName.getText().toString().trim().length() < 3) {
					showAlert("Please enter at least 3 characters for the name.", "Error");

				} else if (editEmail.getText().toString().trim().compareTo("") == 0) {
					showAlert("Please enter Email.", "Error");

				} else if (!validateEmail(editEmail.getText().toString().trim())) {
					showAlert("Invalid Email address.", "Error");

				} else if (mobile.getText().toString().trim().compareTo("") == 0) {
					showAlert("Please enter Mobile No.", "Error");

				} else if (password.getText().toString().trim().compareTo("") == 0) {
					// The password is required on every update and compared after trimming, so
					// leading or trailing spaces never count toward its 6-character minimum.
					showAlert("Please enter Password.", "Error");

				} else if (password.getText().toString().trim().compareTo("") != 0
						&& password.getText().toString().trim().length() < 6) {
					showAlert("Please enter at least 6 characters for the password.", "Error");

				} else if (!password.getText().toString().trim().equals(repeatPass.getText().toString().trim())) {
					showAlert("Password and repeat password fields does not match.", "Error");

				} else if (repeatPass.getText().toString().trim().compareTo("") == 0) {
					showAlert("Please enter Repeat Password.", "Error");

				} else if (user_type.compareTo("") == 0) {
					showAlert("Please enter user type.", "Error");

				} else if (editPostal.getText().toString().trim().compareTo("") == 0) {
					// The postal code must be non-empty, then exactly 4 characters after trimming:
					// "123" and "12345" both fail the next check.
					showAlert("Please enter Postal Code.", "Error");

				} else if (editPostal.getText().toString().trim().compareTo("") != 0
						&& editPostal.getText().toString().trim().length() != 4) {
					showAlert("Please enter 4 characters for the postal code.", "Error");

				} else if (countryText.getText().toString() == null || countryText.getText().toString() == null
						|| countryText.getText().toString().compareTo("") == 0) {
					showAlert("Please enter Country.", "Error");

				} else if (countryID == null || countryID.compareTo("") == 0) {
					showAlert("Please enter Country.", "Error");

				}

				else {
					if (!password.getText().toString().trim().equals(repeatPass.getText().toString().trim())) {
						showAlert("Password and repeat password fields does not match.", "Error");

					} else {

						// From here the request is asynchronous; the dialog stays up until
						// onReceiveResult dismisses it.
						progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.PleaseWait), true);

						// Filled only from the current form values and the shared country and
						// location fields.
						User newUser = new User();

						// This local shadows the field of the same name and holds the code last
						// set by the spinner or prefill.
						String user_type = EditMyProfileActivity.this.user_type;
						String user_name = editName.getText().toString().trim();
						String user_email = editEmail.getText().toString().trim();
						String user_pwd = password.getText().toString().trim();
						String user_mobile = mobile.getText().toString().trim();

						String address_postcode = editPostal.getText().toString().trim();

						newUser.setUser_type(user_type);
						newUser.setUser_name(user_name);
						newUser.setUser_email(user_email);
						newUser.setUser_pwd(user_pwd);
						newUser.setUser_mobile(user_mobile);

						newUser.setAddress_country_id(countryID);

						newUser.setAddress_postcode(address_postcode);

						// Coordinates from a successful auto-detect are sent; otherwise 0.0 is
						// sent for both.
						if (locationRetrieved) {

							newUser.setLatitude(latitude);
							newUser.setLongitude(longitude);

						} else {
							newUser.setLatitude(0.0000);
							newUser.setLongitude(0.0000);

						}

						// Skills, interests and LinkedIn are sent untrimmed and may be empty,
						// since no check above covers them.
						newUser.setSkills(userskills.getText().toString());

						newUser.setIntersets(userInterests.getText().toString());
						newUser.setLinkedin(userLinkedInProfile.getText().toString());

						// The action string "user.updateuser" is also what onReceiveResult matches
						// in the reply, and the receiver extra is how UserService reports back.
						Intent serviceIntent = new Intent(EditMyProfileActivity.this, UserService.class);
						serviceIntent.setAction("user.updateuser");
						serviceIntent.putExtra("receiver", mReceiver);
						serviceIntent.putExtra("updateUser", newUser);

						Log.d(TAG, "imageUri:" + imageUri);
						// A new local picture is attached only when one was chosen; otherwise the
						// extra is left out and only a log line is written.
						if (imageUri != null)
							serviceIntent.putExtra("uploadProfileImgePath", imageUri);
						else
							Log.d(TAG, "profile image not changed by user");

						startService(serviceIntent);
					}
				}

			}
		});
	}

	/*
	 * stores the detected longitude and latitude so they are sent with the
	 * profile update
	 */

	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

		// The dialog is dismissed first, so it closes even when the location is null; in that case
		// nothing is stored and no alert appears.
		@Override
		public void gotLocation(Location location, Bundle b) {

			progressDialog.dismiss();

			if (location != null) {

				longitude = location.getLongitude();
				Log.d("", "longitude: " + longitude);

				latitude = location.getLatitude();
				Log.d("", "latitude: " + latitude);

				// The update handler checks this flag rather than testing the static coordinates
				// for null.
				locationRetrieved = true;

				// The "Successful" title makes OK only dismiss the dialog, as showAlert dispatches
				// on titles.
				showAlert("auto detecting location was successful", "Successful");
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// Two levels of parents are expected, with the grandparent being a
		// TalveraTabViewActivity; any other hosting throws ClassCastException or
		// NullPointerException here.
		imageUri = ((TalveraTabViewActivity) getParent().getParent()).getProfileImageUrl();
		Log.d(TAG, "imageUri:" + imageUri);
		Log.d(TAG, "profileImageFullUrl:" + profileImageUrl);

		// Picture precedence: MoreActivityGroup's selected path, then the path from the tab host,
		// then the stored server image. The chosen path is also copied into imageUri so the next
		// update uploads it.
		if (MoreActivityGroup.selectedImagePath != null) {
			imageUri = MoreActivityGroup.selectedImagePath;
			this.setProfileImage(MoreActivityGroup.selectedImagePath);
		} else if (imageUri != null)
			this.setProfileImage(imageUri);
		else {
			// profileImageUrl must be non-null here. The placeholder name swaps in the no_profile
			// drawable as background after clearing the image.
			if (profileImageUrl.equals("default_profile.png")) {
				myProfileImage.clearAnimation();
				myProfileImage.setVisibility(View.INVISIBLE);
				myProfileImage.setImageResource(android.R.color.transparent);
				myProfileImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_profile));
				myProfileImage.setVisibility(View.VISIBLE);
			} else {
				// Any other stored value is handed to CommonUtils to load into the view, with the
				// parent activity as context.
				CommonUtils.getInstance().displayImage(this.getParent(), profileImageUrl, myProfileImage);
			}

		}

	}

	/**
	 * Returns true only when an active network exists and its state is CONNECTED; no active
	 * network or any exception gives false. The location button calls this before starting a
	 * lookup.
	 */
	public boolean isConnectionAvailable() {

		boolean result = false;

		try {
			ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMgr.getActiveNetworkInfo();

			// true - if it is possible to establish a connection to the
			// network
			if (info == null) {
				return false;
			}
			NetworkInfo.State state = info.getState();
			String strState = state.toString();

			// Compares the state's name as text, so CONNECTING, DISCONNECTED and every other state
			// give false.
			if (strState.equals("CONNECTED")) {
				result = true;

			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * One-button info dialog on the parent activity, where the title also picks what OK does.
	 * "Success" goes back in the group, "Successful" only dismisses, and "Update Success" resets
	 * the group and opens MyProfileActivity. Other titles, such as the Error string, have no
	 * branch in the handler.
	 */
	private void showAlert(String msg, final String title) {

		final AlertDialog alertDialog = new AlertDialog.Builder(this.getParent()).create();
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

				// Search, Back and Menu presses are consumed, so the dialog closes only through
				// its OK button.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
					return true;
				}

				return false;
			}
		});

		alertDialog.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						if (title.compareTo("Success") == 0) {

							MoreActivityGroup.moreActivityGroup.onBackPressed();
						}

						else if (title.compareTo("Successful") == 0) {

							alertDialog.dismiss();

						} else if (title.compareTo("Update Success") == 0) {

							// The reset runs before MyProfileActivity is started, so the profile
							// screen is started into the reset group.
							MoreActivityGroup.moreActivityGroup.resetActivityGroup();
							Intent myProfileIntent = new Intent(EditMyProfileActivity.this, MyProfileActivity.class);
							MoreActivityGroup.moreActivityGroup.startChildActivity("editMyProfileActivity",
									myProfileIntent);

						}
					}
				});

		alertDialog.show();
	}

	boolean validateEmail(String Email) {

		boolean matched;
		if (Email.length() == 0)
			matched = false;

		else {
			String pttn = "^.+@.+\\.[a-zA-Z]+";
			Pattern p = Pattern.compile(pttn);
			Matcher m = p.matcher(Email);
			matched = m.matches();
		}

		return matched;
	}

	/**
	 * Codes 0 and 1 both count as success and are dispatched on response_action. Code 2 shows the
	 * service message under the Error string as title. Any other code only dismisses the dialog.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

		if (progressDialog != null) {

			progressDialog.dismiss(); // Remove the Progress Dailog

		}

		switch (resultCode) {

			case 0:
			case 1:
				Log.d("", "SUCESS");

				String response_action = resultData.getString("response_action");
				Log.e("", "SUCESS:" + response_action);

				// A current-details reply is accepted here but triggers nothing.
				if ("user.getcurrent.user.details".equals(response_action)) {

				} else if ("user.updateuser".equals(response_action)) {
					Log.e("", "********* USER UPDATION SUCCESSFUL ***********");
					// The picture path is saved through the group only after the server confirms
					// the update, before the alert whose OK reopens the profile.
					MoreActivityGroup.moreActivityGroup.saveSelectedImagePath();
					showAlert(resultData.getString("message"), "Update Success");
				}

				break;

			case 2:

				Log.d("", "ERROR");
				showAlert(resultData.getString("message"), getString(R.string.Error));
				break;
		}
	}

	/**
	 * Encodes the bitmap as PNG into memory; PNG is lossless, so the quality value 100 has no
	 * effect on the output.
	 */
	private byte[] convertBitmapToByteArray(Bitmap bm) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		return byteArray;
	}

	/**
	 * Decodes a local file at one-eighth size per side (inSampleSize 8), so a 2400×1600 photo
	 * becomes 300×200 in memory. A null path shows the small placeholder instead.
	 */
	private void setProfileImage(String path) {

		if (path != null) {
			// Every "/mnt" occurrence is removed, so "/mnt/sdcard/p.jpg" is decoded as
			// "/sdcard/p.jpg".
			path = path.replace("/mnt", "");

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			profileBitmap = BitmapFactory.decodeFile(path, options);
			myProfileImage.setImageBitmap(profileBitmap);

		} else {
			myProfileImage.clearAnimation();
			myProfileImage.setVisibility(View.INVISIBLE);
			myProfileImage.setImageResource(android.R.color.transparent);
			myProfileImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_profile_small));
			myProfileImage.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Non-cancelable chooser on the parent activity. Gallery calls browsePic and then sets
	 * profilePictureClicked; Camera sets the flag first and then opens CameraPreview.
	 */
	private void chooseImageSource() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this.getParent());

		dialog.setTitle("Choose ImageSource");

		dialog.setCancelable(false);

		// Same key filter as in showAlert: Search, Back and Menu presses are consumed, so only the
		// two buttons close the chooser.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
					return true;
				}

				return false;
			}
		});

		dialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				MoreActivityGroup.moreActivityGroup.browsePic();

				MoreActivityGroup.profilePictureClicked = true;
			}

		});

		dialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
								int which) {

				MoreActivityGroup.profilePictureClicked = true;

				Toast.makeText(getApplicationContext(), "Touch the screen to take picture",
						Toast.LENGTH_LONG).show();
				// CameraPreview is started directly from this activity, unlike the country picker,
				// which goes through MoreActivityGroup.
				Intent cameraIntent = new Intent(EditMyProfileActivity.this, CameraPreview.class);

				startActivity(cameraIntent);
			}
		});

		AlertDialog alert = dialog.create();

		alert.show();
	}

	/**
	 * Writing null for "imagepath" removes that key from the default preferences, and commit
	 * writes it synchronously.
	 */
	private void removeSavedImagePath() {

		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		preferenceEditor = preferences.edit();
		preferenceEditor.putString("imagepath", null);
		preferenceEditor.commit();
	}

	/**
	 * Logs only, then falls through to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		Log.e(TAG, "#########################################");

		super.onBackPressed();
	}

}
