/*
 * Shows the signed-in user's profile and passes it on to the edit screen. onCreate asks
 * UserService for "user.getcurrent.user.details". onReceiveResult then reads the logged-in profile
 * from the application context and fills the text views, a role badge and the photo, keeping
 * countryId, userType and profileImageUrl for editing. editProfileClickHandler copies the
 * displayed values into an EditProfile held in the application context and opens the edit screen
 * inside MoreActivityGroup. The remaining helpers decode a local image, offer gallery or camera as
 * a photo source, and clear a saved image path preference.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvera.camera.CameraPreview;
import com.talvera.dto.Country;
import com.talvera.dto.EditProfile;
import com.talvera.dto.UserProfile;
import com.talvera.service.UserService;
import com.talvera.utils.CommonUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class MyProfileActivity extends Activity implements
		TalveraResultReceiver.Receiver {
	private final String TAG = this.getClass().getSimpleName();
	private ProgressDialog progressDialog = null;

    /**
     * Set only when removeSavedImagePath runs.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor preferenceEditor;
	
	private TalveraResultReceiver mReceiver = null;
	
   	private TextView profileName=null;
    private TextView email_txt=null;
    private TextView my_specialities_txt=null;
    private TextView country_state_txt=null;    
    private TextView full_name_txt=null;
    private TextView validity_txt=null;
    private TextView mobile_txt=null;
    private TextView address_line_two=null;
    
    private ImageView servicesImage=null;
    private ImageView entrepreneurImage=null;
    private ImageView consultImage=null;
    private ImageView angelImage=null;
    /**
     * The last key seen in the profile's country map, handed to the edit screen.
     */
    private String countryId=null;
    private ImageView myProfileImage=null;
    
    /**
     * Stays null until the profile has loaded; the edit handler does nothing while it is null.
     */
    Integer userType =null;
    /**
     * Holds either the bare "default_profile.png" name or the full URL built by CommonUtils.
     */
    String profileImageUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		// The Handler is created on the main thread, so it is tied to that thread's looper.
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);
        
        profileName =  (TextView) findViewById(R.id.profileName);
        email_txt =  (TextView) findViewById(R.id.email_txt);
        address_line_two = (TextView) findViewById(R.id.my_add_two_txt);
        country_state_txt = (TextView) findViewById(R.id.country_state_txt);
        full_name_txt = (TextView) findViewById(R.id.full_name_txt);
        validity_txt = (TextView) findViewById(R.id.validity_txt);
        mobile_txt = (TextView) findViewById(R.id.my_mobile_txt);
        my_specialities_txt = (TextView) findViewById(R.id.my_specialities);
        myProfileImage = (ImageView) findViewById(R.id.profileImage);
        servicesImage=(ImageView) findViewById(R.id.imageView_services);
        entrepreneurImage=(ImageView) findViewById(R.id.imageView_entrepreneur);
        consultImage=(ImageView) findViewById(R.id.imageView_consult);
        angelImage=(ImageView) findViewById(R.id.imageView_angel);
        
		// A logged-out user gets the login prompt instead of a request.
		if (TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn()) {
			progressDialog = ProgressDialog.show(getParent(), "",
					getString(R.string.PleaseWait), true);
			final Intent intent = new Intent(this, UserService.class);
			// The same action string comes back as response_action.
			intent.setAction("user.getcurrent.user.details");
			intent.putExtra("receiver", mReceiver);
			startService(intent);
		} else {
			showLoginRequiredAlert(
					getString(R.string.authentication_requierd_msg_title),
					getString(R.string.authentication_requierd_msg));
		}
    }
    
	/**
	 * @param title
	 * @param message
	 * This Method is to display alert message to user, if required.
	 */
	private void showLoginRequiredAlert(String title, String message) {
		// Built on getParent(). The listener swallows the first press of search, back and menu,
		// and a long-press of menu, so only Continue closes the dialog; it opens LoginActivity
		// inside MoreActivityGroup with an empty userProfileId and redirectTabId 4.
		AlertDialog invalidAlert = new AlertDialog.Builder(getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {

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
		invalidAlert.setButton(
				DialogInterface.BUTTON1,
				"Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(MyProfileActivity.this,
								LoginActivity.class);
						intent.putExtra("userProfileId", "");
						intent.putExtra("redirectTabId", 4);
						MoreActivityGroup.moreActivityGroup
								.startChildActivity("loginActivity", intent);
					}
				});
		invalidAlert.show();
	}
    
    public void updateUserProfileClickAction(View view) {
    	
    	
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The dialog is dismissed for every result code, including 0.
		if (progressDialog != null)
			progressDialog.dismiss();

		switch (resultCode) {
		case 0:
			Log.d(TAG, "Running");
			break;
		case 1:
			String response_action = resultData.getString("response_action");
			Log.e(TAG, "SUCESS:" + response_action);
			if ("user.getcurrent.user.details"
					.equals(response_action)) {
				// If no profile is stored, the screen keeps its layout defaults.
				final UserProfile userProfile = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUserProfile();
				
				if (userProfile != null) {

					// Sets the label once per country entry, so it ends up holding the last name
					// the iteration yields.
					Iterator it = userProfile.getAddress().getCountry().values().iterator();
				    while (it.hasNext()) {
						Country.CountryProfile countryProfile = (Country.CountryProfile) it.next();
						country_state_txt.setText(countryProfile.getName());
					}
					// Walks the same map's keys, keeping the last key the iteration yields.
					Set<String> countryIdKeys = userProfile.getAddress().getCountry().keySet();
				    Iterator<String> iteratorCountry = countryIdKeys.iterator();
				    while (iteratorCountry.hasNext()) {
						countryId = iteratorCountry.next();
					}
				    
					profileName.setText(userProfile.getName());
					full_name_txt.setText(userProfile.getName());
					// The postcode is shown in the second address line.
					address_line_two.setText(userProfile.getAddress()
							.getPostcode());
					
					email_txt.setText(userProfile.getEmail());

					// The expiration string is read as epoch milliseconds and shown in
					// Date.toString form; "0" gives the epoch instant in the device's time zone,
					// and a non-numeric string throws NumberFormatException.
					validity_txt.setText(new Date(Long.parseLong(userProfile
							.getExpiration())).toString());

					mobile_txt.setText(userProfile.getMobile());
					
					String uSpecialities = userProfile.getSkills();
					Log.d(TAG, "uSpecialities:" + uSpecialities);
					// A null skills value leaves the layout's text unchanged.
					if (uSpecialities != null) {
						my_specialities_txt.setText(uSpecialities);
					}
				
					// Interests are logged but not displayed.
					String uInterests = userProfile.getIntersets();
					Log.d(TAG, "uInterests:" + uInterests);
					
					userType = userProfile.getType();
					// Exact matches only: 2 shows the consult badge, 4 the angel badge and 8 the
					// entrepreneur badge; any other value, such as 6, shows none.
					if (userType.intValue() == 2) {
						consultImage.setVisibility(View.VISIBLE);
					} else if (userType.intValue() == 4) {
						angelImage.setVisibility(View.VISIBLE);
					}else if (userType.intValue() == 8) {
						entrepreneurImage.setVisibility(View.VISIBLE);
					}
					// The bare default name shows the no_profile drawable. Hiding the view and
					// clearing its image first means the background drawable is not covered.
					if (userProfile.getPhoto().equals("default_profile.png")) {
						profileImageUrl = userProfile.getPhoto();
						myProfileImage.clearAnimation();
						myProfileImage.setVisibility(View.INVISIBLE);
						myProfileImage.setImageResource(android.R.color.transparent);
						myProfileImage.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.no_profile));
						myProfileImage.setVisibility(View.VISIBLE);
					}else {
						// Any other photo name is expanded to a full URL, loaded by CommonUtils
						// into the view and kept for the edit screen.
						String profileImageFullUrl = CommonUtils.getInstance().getImageFullUrl(userProfile.getPhoto());
						Log.d(TAG, "profileImageFullUrl:"+profileImageFullUrl);
						profileImageUrl = profileImageFullUrl;
						CommonUtils.getInstance().displayImage(getParent(), profileImageUrl, myProfileImage);
					}
				}
			} else if ("user.updateuser"
					.equals(response_action)) {
				// This branch handles a "user.updateuser" result.
				showAlert("Success", resultData.getString("message"));
			}
			break;
		case 2:
			Log.d(TAG, "ERROR");
			// Every error code shows the service's message.
			showAlert(getString(R.string.Error), resultData.getString("message"));
			break;
		default:
		}
	}
	/**
	 * OK only closes the alert.
	 */
	private void showAlert(String title, String message) {
		AlertDialog invalidAlert = new AlertDialog.Builder(getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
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
		if (progressDialog != null)
			progressDialog.dismiss();

		super.onDestroy();
		// Resetting the shared flag keeps a photo choice from one visit from being seen on the
		// next.
		MoreActivityGroup.profilePictureClicked = false;
	}
    
	public void editProfileClickHandler(View view) {
		
		// Connectivity is checked before the login flag, so an offline user sees the error even
		// when logged in.
		if (!CommonUtils.getInstance().isInternetAviable(this)) {
			Log.v(TAG,	"Internet Connection Not Present");
			showAlert(getString(R.string.Error),getString(R.string.internet_connection_not_available));
		}else if (TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn()) {
			
			// A tap before the profile has loaded does nothing.
			if (userType != null) {
				final Intent intent = new Intent(MyProfileActivity.this,
						EditMyProfileActivity.class);
				// The edit screen reads every field, skills included, from EditProfile in the
				// application context; the skills extra is not read there.
				intent.putExtra("skills", my_specialities_txt.getText()
						.toString());
				// The fields come from the displayed text, not from UserProfile: validity is the
				// formatted date string and country is the name, while countryId carries the key.
				EditProfile editProfile = new EditProfile();
				editProfile.setProfileName(profileName.getText().toString());
				editProfile.setFullName(full_name_txt.getText().toString());
				editProfile.setAddressTwo(address_line_two.getText().toString());
				editProfile.setEmail(email_txt.getText().toString());
				editProfile.setValidity(validity_txt.getText().toString());
				editProfile.setCountry(country_state_txt.getText().toString());
				editProfile.setType(userType);
				editProfile.setCountryId(countryId);
				editProfile.setMobile(mobile_txt.getText().toString());
				editProfile.setSkills(my_specialities_txt.getText().toString());
				editProfile.setProfileImageUrl(profileImageUrl);
				
				// Must be stored before the child starts, because the edit screen reads it from
				// the application context.
				TalveraApplicationContext.getTalveraApplicationContext().setEditProfile(editProfile);
				MoreActivityGroup.moreActivityGroup.startChildActivity(
						"editProfileACtivity", intent);
			}			
		}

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
	 * Every "/mnt" in the path is removed, so "/mnt/sdcard/a.jpg" becomes "/sdcard/a.jpg". An
	 * inSampleSize of 8 decodes at one eighth of each side, so 3264x2448 becomes 408x306. A null
	 * path shows the no_profile drawable instead.
	 */
	private void setProfileImage(String path) {
		if (path != null) {
			final String refinedPath = path.replace("/mnt",	"");
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inSampleSize = 8;
			Bitmap b = BitmapFactory.decodeFile(refinedPath, options);
		    myProfileImage.setImageBitmap(b);
		} else {
			myProfileImage.clearAnimation();
			myProfileImage.setVisibility(View.INVISIBLE);
			myProfileImage.setImageResource(android.R.color.transparent);
			myProfileImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.no_profile));
			myProfileImage.setVisibility(View.VISIBLE);
	}

  }
	
	
	private void chooseImageSource() {
        // The dialog is not cancelable and the key listener swallows search, back and menu, so
        // only Gallery or Camera closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
        dialog.setTitle("Choose ImageSource");
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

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
        dialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Both buttons set MoreActivityGroup.profilePictureClicked; for the gallery it is
				// set after browsePic is called, and for the camera before the preview starts.
				MoreActivityGroup.moreActivityGroup.browsePic();
				MoreActivityGroup.profilePictureClicked = true;
			}
		});
        dialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MoreActivityGroup.profilePictureClicked = true;
				Toast.makeText(getApplicationContext(), "Touch the screen to take picture", Toast.LENGTH_LONG).show();
				// CameraPreview is started as a separate activity, not as a child of the group.
				Intent cameraIntent = new Intent(MyProfileActivity.this, CameraPreview.class);
				startActivity(cameraIntent);
			}
		});

        AlertDialog alert = dialog.create();
        alert.show();
    }
	
   private void removeSavedImagePath() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MyProfileActivity.this);
        preferenceEditor = preferences.edit();
        // In SharedPreferences, putting a null string is the same as removing the key; commit
        // writes the change at once, and its boolean result is not checked.
        preferenceEditor.putString("imagepath", null);
        preferenceEditor.commit();
    }
}
