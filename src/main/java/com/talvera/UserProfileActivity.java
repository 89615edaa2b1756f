/*
 * Shows a profile fetched by id in one of two layouts, chosen by the "searchUserType" extra: 3
 * loads the service provider layout and asks PackageService for "package.more.detail", and any
 * other value loads the user layout and asks UserService for "user.getuser.details". Each service
 * reports back through a TalveraResultReceiver to onReceiveResult, which reads the loaded profile
 * from the shared TalveraApplicationContext and fills the views. Buttons start further service
 * requests (package list, favourite insert) or hand off to the dialer, the browser, a map screen
 * or a chat screen held by sibling activity groups. Each request shows a progress dialog in the
 * shared field, and each result dismisses it. Dialogs are built on getParent(), so the activity
 * runs embedded in a parent group.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvera.dto.Country;
import com.talvera.dto.PackageDTO;
import com.talvera.dto.UserProfile;
import com.talvera.map.utils.ParcelableGeoPoint;
import com.talvera.service.FavouriteService;
import com.talvera.service.PackageService;
import com.talvera.service.UserService;
import com.talvera.utils.CommonUtils;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class UserProfileActivity extends Activity 
implements TalveraResultReceiver.Receiver{

	private final String TAG  = this.getClass().getSimpleName();

	
	/**
	 * Passed to every service intent under "receiver". Results are posted through the Handler made
	 * in onCreate, and onDestroy detaches it so that late results do not reach a destroyed screen.
	 */
	private TalveraResultReceiver mReceiver;

	/**
	 * Only the most recently shown progress dialog is referenced here, and onReceiveResult and
	 * onDestroy dismiss whatever it holds.
	 */
	private ProgressDialog progressDialog = null;

	private TextView profileName = null;
	
	private TextView description = null;

	private TextView countryTextView = null;

	private ImageView mapImage;

	/**
	 * Read from the "userProfileId" extra. In layout 3 it is sent as "serviceId", and otherwise as
	 * the user id. When it is null, the initial load, the favourite request and the chat hand-off
	 * are all skipped.
	 */
	private String userProfileId = null;
	
	private TextView specialities = null;

	private TextView interests = null;

	private TextView servicesList = null;
	
	private TextView contactsDetails = null;

	private ImageView profileImage = null;

	
	/**
	 * Found only in the service provider layout, so it stays null in the user layout.
	 */
	private Button packageButton;

	/**
	 * Found only in the user layout, so it stays null in the service provider layout.
	 */
	private Button favouriteButton;

	private Button callButton;

	private Button visitButton;

	/**
	 * The four badge images are made visible in onReceiveResult according to the profile's numeric
	 * type.
	 */
	private ImageView serviceImage;

	private ImageView entrepreneurImage;

	private ImageView consultImage;

	private ImageView angelImage;

	/**
	 * When true, the favourite button is hidden, because the profile is already a favourite
	 * contact.
	 */
	private boolean isFavContact;

	/**
	 * Copied from the user profile's online flag. sendChatClickAction maps 1 to true and 0 to
	 * false, and any other value adds no "isOnline" extra.
	 */
	private int isUserOnline;
	
	/**
	 * Set only when the call button is pressed while a service profile is cached. The package
	 * dialog's call button dials it only when it is non-null.
	 */
	private String callMobileNumber;
	
	/**
	 * Stays 0 unless the extra is present. The value 3 selects the service provider layout and
	 * changes which cached profile the map click uses.
	 */
	private int searchUserType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		this.userProfileId = bundle.getString("userProfileId");
		this.isFavContact = bundle.getBoolean("favContact");
		Log.d(TAG,"searchUserType:" + this.searchUserType);
		Log.d(TAG,"userProfileId:" + this.userProfileId);
		// The Handler binds to the main looper because onCreate runs there. Results are therefore
		// delivered after onCreate returns, which is why the views looked up at the end of
		// onCreate are ready in time.
		this.mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);

		try {
			// Bundle.getInt returns 0 for a missing key, so an absent extra selects the user
			// layout.
			this.searchUserType = bundle.getInt("searchUserType");
		} catch (Exception e1) {
			
		}
		
		// Clears both cached profiles before the new request. Until the response arrives, the call
		// and visit buttons do nothing, and the map click finds no profile and shows "Invalid
		// Profile Location" instead of showing data left from an earlier profile.
		TalveraApplicationContext.getTalveraApplicationContext().setPackageServiceProfile(null);
		TalveraApplicationContext.getTalveraApplicationContext().setUserProfile(null);
		
		// type 3 shows a service provider profile, anything else a user profile
		if (this.searchUserType == 3) {
			
			
			this.setContentView(R.layout.service_profile_details_view);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			this.visitButton = (Button) this.findViewById(R.id.visit_btn);
			this.packageButton = (Button) this.findViewById(R.id.package_btn);

			this.callButton = (Button) this.findViewById(R.id.call_btn);

			this.serviceImage = (ImageView)this.findViewById(R.id.imageView1);
			this.entrepreneurImage = (ImageView)this.findViewById(R.id.imageView2);
			this.consultImage = (ImageView)this.findViewById(R.id.imageView3);
			this.angelImage = (ImageView)this.findViewById(R.id.imageView4);
			
			this.description = (TextView) this.findViewById(R.id.description);
			this.servicesList = (TextView) this.findViewById(R.id.servicesList);
			this.contactsDetails = (TextView) this.findViewById(R.id.contactsDetails);
			
			// Clears the cached package list so that no stale list is shown, then starts
			// "package.all" with only the receiver attached. The "package.all" branch of
			// onReceiveResult opens showPackageInfo.
			packageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Log.d(TAG,"package button clicked");
					TalveraApplicationContext.getTalveraApplicationContext().setPackageList(null);
					// The progress dialog uses the parent activity as its context, as every dialog
					// on this screen does.
					progressDialog = ProgressDialog.show(UserProfileActivity.this.getParent(), "", getString(R.string.PleaseWait) ,true);
					Intent serviceIntent = new Intent(UserProfileActivity.this,PackageService.class);
					serviceIntent.setAction("package.all");
					serviceIntent.putExtra("receiver", mReceiver);
					UserProfileActivity.this.startService(serviceIntent);
				}
			});
			
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			// The number is also kept for the package dialog's call button.
			callButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					PackageDTO packageServiceProfile = 
						TalveraApplicationContext.getTalveraApplicationContext().getPackageServiceProfile();
					if (packageServiceProfile != null) {
						String mobileNumber = packageServiceProfile.getMobile();
						callMobileNumber = mobileNumber;
						Log.d(TAG,"mobileNumber:" + mobileNumber);
						Uri number = Uri.parse("tel:" + mobileNumber);
						Intent intent = new Intent(Intent.ACTION_DIAL, number);
						UserProfileActivity.this.startActivity(intent);
					}
				}
				
			});
			
			// Opens the cached service profile's web address with ACTION_VIEW, so the system picks
			// the handling app, typically a browser.
			visitButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					Log.d(TAG,"visit button clicked");
					PackageDTO packageServiceProfile = 
						TalveraApplicationContext.getTalveraApplicationContext().getPackageServiceProfile();
					if (packageServiceProfile != null) {
						
						String webAddress = packageServiceProfile.getWebaddress();
						Log.d(TAG,"webAddress:" + webAddress);
						Uri uriUrl = Uri.parse(webAddress);
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						UserProfileActivity.this.startActivity(launchBrowser);
					}
				}
			});

			// The initial load runs only with an id and an available connection. Without a
			// connection, an error alert is shown and no progress dialog is opened.
			if (this.userProfileId != null) {
				if (CommonUtils.getInstance().isConnectionAvailable()) {

					progressDialog = ProgressDialog.show(UserProfileActivity.this.getParent(), "", this.getString(R.string.PleaseWait) ,true);
					Intent serviceIntent = new Intent(UserProfileActivity.this,PackageService.class);
					serviceIntent.setAction("package.more.detail");
					serviceIntent.putExtra("serviceId", this.userProfileId);
					serviceIntent.putExtra("receiver", mReceiver);
					this.startService(serviceIntent);

				} else {
					showAlert(this.getString(R.string.Error),this.getString(R.string.connection_unreachable));
				}
			}
			
		} else {

			this.setContentView(R.layout.user_profile_details_view);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			this.favouriteButton = (Button) this.findViewById(R.id.fav_btn);

			this.serviceImage = (ImageView)this.findViewById(R.id.imageView1);
			this.entrepreneurImage = (ImageView)this.findViewById(R.id.imageView2);
			this.consultImage = (ImageView)this.findViewById(R.id.imageView3);
			this.angelImage = (ImageView)this.findViewById(R.id.imageView4);

			
			this.specialities = (TextView) this.findViewById(R.id.specialities);
			this.interests = (TextView) this.findViewById(R.id.interests);
			
			Log.i(TAG, "userProfileId:" + this.userProfileId);
			// INVISIBLE hides the button but keeps its space in the layout.
			if (this.isFavContact)
			this.favouriteButton.setVisibility(View.INVISIBLE);

			if (this.userProfileId != null) {
				if (CommonUtils.getInstance().isConnectionAvailable()) {

					progressDialog = ProgressDialog.show(UserProfileActivity.this.getParent(), "", this.getString(R.string.PleaseWait) ,true);
					Intent serviceIntent = new Intent(UserProfileActivity.this,UserService.class);
					serviceIntent.setAction("user.getuser.details");
					serviceIntent.putExtra("userProfileId", this.userProfileId);
					serviceIntent.putExtra("receiver", mReceiver);
					this.startService(serviceIntent);

				} else {
					showAlert(this.getString(R.string.Error),this.getString(R.string.connection_unreachable));
				}
			}
			
		}
		
		// These views exist in both layouts, so they are looked up after either branch.
		this.countryTextView = (TextView) this.findViewById(R.id.countryTextView);
		this.profileName = (TextView) this.findViewById(R.id.profileName);
		this.profileImage = (ImageView) this.findViewById(R.id.profileImage);
		this.mapImage = (ImageView)this.findViewById(R.id.userMapLocation);
		this.mapImage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				UserProfile userProfile = TalveraApplicationContext.getTalveraApplicationContext().getUserProfile();
				PackageDTO packageServiceProfile = TalveraApplicationContext.getTalveraApplicationContext().getPackageServiceProfile();
				Double[] coordinates = null;
				Intent userProfileMapIntent = new Intent(UserProfileActivity.this,UserProfileMapLocatorActivity.class);
				Double latitude = null;
				Double longitude = null;

				// The service profile is used only for type 3. Otherwise the cached user profile
				// is used, and if neither applies, coordinates stays null.
				if (searchUserType == 3 && packageServiceProfile != null) {
					coordinates = packageServiceProfile.getAddress().getCoordinates();
					userProfileMapIntent.putExtra("profileName", packageServiceProfile.getName());
					userProfileMapIntent.putExtra("specialties", "Specalities: N/A");
					userProfileMapIntent.putExtra("userProfileType", packageServiceProfile.getType());

					// Coordinates are stored as [longitude, latitude], so index 1 is the latitude
					// and index 0 the longitude.
					latitude = packageServiceProfile.getAddress().getCoordinates()[1];
					longitude = packageServiceProfile.getAddress().getCoordinates()[0];

				} else if (userProfile != null) {
					coordinates = userProfile.getAddress().getCoordinates();
					userProfileMapIntent.putExtra("profileName", userProfile.getName());
					userProfileMapIntent.putExtra("specialties", "Specalities: N/A");
					userProfileMapIntent.putExtra("userProfileType", userProfile.getType());
					
					latitude = userProfile.getAddress().getCoordinates()[1];
					longitude = userProfile.getAddress().getCoordinates()[0];
				}
				if (coordinates != null) {
					// GeoPoint takes microdegrees, and the int cast truncates toward zero. For
					// example, latitude 51.5 gives 51500000 and longitude -0.1278 gives -127800.
					GeoPoint geopoint = new GeoPoint((int)(latitude * 1E6),(int)(longitude * 1E6));
					ParcelableGeoPoint userProfileGeo = new ParcelableGeoPoint(geopoint);
					userProfileMapIntent.putExtra("userProfileGeo", userProfileGeo);
					// Reads the selected tab from the grandparent tab activity. Tab 1 routes to
					// the contacts group and tab 2 to the search group, and any other tab starts
					// no map screen.
					int currentTab = ((TalveraTabViewActivity)UserProfileActivity.this.getParent().getParent())
					.getTabHost().getCurrentTab();
					Log.d(TAG,"userProfileId:" + currentTab);
					if (currentTab == 1) {
						MyContactsActivityGroup.myContactsActivityGroup.startChildActivity("userProfileMapLocator", userProfileMapIntent);
					}
					if (currentTab == 2) {
						SearchActivityGroup.searchActivityGroup.startChildActivity("userProfileMapLocator", userProfileMapIntent);
					}

				} else {
					Log.i(TAG, "Invalid Coordinate:");
					showAlert(UserProfileActivity.this.getString(R.string.Error),
					"Invalid Profile Location");
				}

			}
		});
	}

	/**
	 * Builds a cancelable dialog for up to three packages: row one shows getPackage1 of element 0,
	 * row two getPackage2 of element 1, and row three getPackage3 of element 2. Elements beyond
	 * the third are ignored. The title comes from element 0's name. The caller passes only
	 * non-empty lists.
	 */
	private void showPackageInfo(final ArrayList<PackageDTO> packageList) {
		final Dialog dialog = new Dialog(this.getParent());
		dialog.setContentView(R.layout.package_dialog);
		dialog.setCancelable(true);

		TextView packageOneText = (TextView) dialog.findViewById(R.id.package_one_text);
		TextView packageTwoText = (TextView) dialog.findViewById(R.id.package_two_text);
		TextView packageThreeText = (TextView) dialog.findViewById(R.id.package_three_text);

		Button packageOneMoreButton = (Button) dialog.findViewById(R.id.package_one_more_info);
		Button packageTwoMoreButton = (Button) dialog.findViewById(R.id.package_two_more_info);
		Button packageThreeMoreButton = (Button) dialog.findViewById(R.id.package_three_more_info);

		// Element 0 exists because onReceiveResult calls this only for a non-empty list.
		if (packageList.get(0) != null) {
			packageOneText.setText(packageList.get(0).getPackage1().getDescription());
			dialog.setTitle(packageList.get(0).getName() + " Packages");
		}
		// The size checks keep rows two and three from indexing past a list of one or two
		// packages, whose rows then keep their layout text.
		if (packageList.size() > 1 && packageList.get(1) != null) {
			packageTwoText.setText(packageList.get(1).getPackage2().getDescription());
		}
		if (packageList.size() > 2 && packageList.get(2) != null) {
			packageThreeText.setText(packageList.get(2).getPackage3().getDescription());
		}

		packageOneMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Unlike rows two and three, this row has no size check and relies on the list
				// being non-empty.
				if (packageList.get(0).getPackage1().getWeblink() != null) {
					String webAddress = packageList.get(0).getPackage1().getWeblink();
					Log.d(TAG,"webAddress:" + webAddress);
					Uri uriUrl = Uri.parse(webAddress);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					UserProfileActivity.this.startActivity(launchBrowser);
				}
			}
		});

		packageTwoMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (packageList.size() > 1 && packageList.get(1).getPackage2().getWeblink() != null) {
					String webAddress = packageList.get(1).getPackage2().getWeblink();
					Log.d(TAG,"webAddress:" + webAddress);
					Uri uriUrl = Uri.parse(webAddress);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					UserProfileActivity.this.startActivity(launchBrowser);
				}
			}
		});

		packageThreeMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (packageList.size() > 2 && packageList.get(2).getPackage3().getWeblink() != null) {
					String webAddress = packageList.get(2).getPackage3().getWeblink();
					Log.d(TAG,"webAddress:" + webAddress);
					Uri uriUrl = Uri.parse(webAddress);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					UserProfileActivity.this.startActivity(launchBrowser);
				}
			}
		});

		// Besides this button, setCancelable(true) lets the back key close the dialog.
		Button closeButton = (Button) dialog.findViewById(R.id.button1);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Dials only after the profile's call button has stored a number; before that, this button
		// does nothing.
		Button button = (Button) dialog.findViewById(R.id.Button01);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callMobileNumber != null) {
					Uri number = Uri.parse("tel:" + callMobileNumber);
					Intent intent = new Intent(Intent.ACTION_DIAL, number);
					UserProfileActivity.this.startActivity(intent);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Dismisses the progress dialog on every result code, including 0. Code 1 is success; code 2
	 * shows the error message.
	 */
	public void onReceiveResult(int resultCode, Bundle resultData) {

		if(this.progressDialog!=null)
			this.progressDialog.dismiss();

		switch (resultCode) {
		case 0:
			Log.d(TAG,"Running");
			break;
		case 1: 
			// Holds the action of the request that finished, which is compared against the action
			// strings sent by this screen.
			String response_action = resultData.getString("response_action");
			Log.e(TAG, "SUCESS:"+response_action);

			if ("user.getuser.details".equals(response_action)) {
				// The service leaves its result in the shared context, so it is read from there
				// rather than from resultData.
				UserProfile userProfile = 
					TalveraApplicationContext.getTalveraApplicationContext().getUserProfile();
				if (userProfile != null) {

					this.profileName.setText(userProfile.getName());

					Log.d(TAG,"userProfile.getName():" + userProfile.getName());
					Log.d(TAG,"getCoordinates():" + userProfile.getAddress().getCoordinates().length);

					String uSpecialities = userProfile.getSkills();
					Log.d(TAG,"uSpecialities:"+uSpecialities);
					if (uSpecialities != null)
					this.specialities.setText(uSpecialities);
					
					String uInterests = userProfile.getIntersets();
					Log.d(TAG,"uInterests:"+uInterests);
					if (uInterests != null)
					this.interests.setText(uInterests);

					
					Double[] coordinates = userProfile.getAddress().getCoordinates();
					for (int i = 0; i < coordinates.length; i++) {
						double j = coordinates[i];
						Log.d(TAG,"coordinates[" + i + "]" + j);
					}
					Log.d(TAG,"getAddress():" + userProfile.getAddress());
					// With several countries, the name shown is the first in the map's values()
					// iteration order.
					if (userProfile.getAddress().getCountry() != null && !userProfile.getAddress().getCountry().isEmpty()) {
						Log.d(TAG,"getCountry():" + userProfile.getAddress().getCountry().size());
						ArrayList<Country.CountryProfile> countryProfileList = new ArrayList<Country.CountryProfile>(
								userProfile.getAddress().getCountry().values());
						Log.d(TAG,"getCountry() - Name:" + countryProfileList.get(0).getName());
						this.countryTextView.setText(countryProfileList.get(0).getName());
					}

					this.isUserOnline = userProfile.getOnline();
					// Builds the full image URL from the photo value and hands it to CommonUtils
					// for display in profileImage.
					String profileImageURL = CommonUtils.getInstance().getImageFullUrl(userProfile.getPhoto());
					Log.d(TAG,"profileImageURL:" + profileImageURL);
					CommonUtils.getInstance().displayImage(this.getParent(), profileImageURL, this.profileImage);

					// A null type becomes 0, which matches no case. The user codes are 8 for
					// entrepreneur, 2 for consult and 4 for angel. Codes with no case leave every
					// badge as the layout set it.
					Integer userType = (userProfile.getType() == null ? 0 : userProfile.getType());
					
					switch(userType)
					{
						case 8:
							this.entrepreneurImage.setVisibility(View.VISIBLE);
							break;
						case 2:
							this.consultImage.setVisibility(View.VISIBLE);
							break;
						case 4:
							this.angelImage.setVisibility(View.VISIBLE);
							break;
					}
				} else {
					showAlert(this.getString(R.string.Error),"A general error has occurred, please try again later...");
				}

			}
			// This is a separate if, and the else-if chain below belongs to this check, so a
			// user-details result is tested against it too without matching.
			if ("package.more.detail".equals(response_action)) {
				PackageDTO packageServiceProfile = 
					TalveraApplicationContext.getTalveraApplicationContext().getPackageServiceProfile();
				if (packageServiceProfile != null) {

					this.profileName.setText(packageServiceProfile.getName());

					Log.d(TAG,"userProfile.getName():" + packageServiceProfile.getName());
					Log.d(TAG,"getCoordinates():" + packageServiceProfile.getAddress().getCoordinates().length);
				
					String mobileNumber = packageServiceProfile.getMobile();
					String webLink = packageServiceProfile.getWebaddress();
					// For example, mobile "123" with web "x.com" gives "Tel :123\nx.com", mobile
					// only gives "Tel :123", and web only gives the web address. With both null
					// the result is null, and the view keeps its text.
					String contactDetailStr = null;
					if (mobileNumber != null)
						contactDetailStr = "Tel :" + mobileNumber;
					if (webLink != null && mobileNumber != null)
						contactDetailStr = contactDetailStr + "\n" + webLink;
					else if (mobileNumber == null)
						contactDetailStr = webLink;

					Log.d(TAG,"contactDetailStr:" + contactDetailStr);
					if (contactDetailStr != null)
					this.contactsDetails.setText(contactDetailStr);
					
					String descriptionStr = packageServiceProfile.getDescriptionsummary();
					Log.d(TAG,"descriptionStr:" + descriptionStr);
					if (descriptionStr != null)
					this.description.setText(descriptionStr);
					
					String serviceListStr = packageServiceProfile.getServices();
					Log.d(TAG,"serviceListStr:" + serviceListStr);
					if (serviceListStr != null) {
						// For example, "a,b" becomes ".a\n.b\n", and "a, b" keeps the space as ".
						// b". split returns an empty array only for a string made solely of
						// commas, such as ",,", and the raw string is then shown.
						String[] serviceArr = serviceListStr.split(",");
						StringBuffer temServices = new StringBuffer();
						for (String service : serviceArr) {
							temServices.append("." + service + "\n");
						}
						if (serviceArr.length > 0)
							this.servicesList.setText(temServices);
						else
							this.servicesList.setText(serviceListStr);
					}

					Log.d(TAG,"getAddress():" + packageServiceProfile.getAddress());
					if (packageServiceProfile.getAddress().getCountry() != null && !packageServiceProfile.getAddress().getCountry().isEmpty()) {
						Log.d(TAG,"getCountry():" + packageServiceProfile.getAddress().getCountry().size());
						ArrayList<Country.CountryProfile> countryProfileList = new ArrayList<Country.CountryProfile>(
								packageServiceProfile.getAddress().getCountry().values());
						Log.d(TAG,"getCountry() - Name:" + countryProfileList.get(0).getName());
						this.countryTextView.setText(countryProfileList.get(0).getName());
					}

					String profileImageURL = CommonUtils.getInstance().getImageFullUrl(packageServiceProfile.getPhoto());
					Log.d(TAG,"profileImageURL:" + profileImageURL);
					CommonUtils.getInstance().displayImage(this.getParent(), profileImageURL, this.profileImage);

					// Package types add code 10 for the service badge to the user codes 8, 2 and
					// 4. A null type becomes 0 and shows no badge.
					Integer packageType = (packageServiceProfile.getType() == null ? 0 : packageServiceProfile.getType());

					switch(packageType)
					{
						case 10:
							this.serviceImage.setVisibility(View.VISIBLE);
							break;
						case 8:
							this.entrepreneurImage.setVisibility(View.VISIBLE);
							break;
						case 2:
							this.consultImage.setVisibility(View.VISIBLE);
							break;
						case 4:
							this.angelImage.setVisibility(View.VISIBLE);
							break;
					}

				} else {
					showAlert(this.getString(R.string.Error),"A general error has occurred, please try again later...");
				}

			} else if ("favourites.insert".equals(response_action)) {
				this.showAlert("", resultData.getString("message"));
			}else if ("messeage.sendmessage".equals(response_action)) {
				this.showAlert("", resultData.getString("message"));
			} else if ("package.all".equals(response_action)) {

				ArrayList<PackageDTO> packageList = 
					TalveraApplicationContext.getTalveraApplicationContext().getPackageList();
				if (packageList != null) {
					Log.d(TAG,"packageList: " + packageList.size());
				}
				// A null or empty list shows "Packages Not Found." instead of the dialog, which
				// protects showPackageInfo's reading of element 0.
				if (packageList != null && !packageList.isEmpty()) {
					showPackageInfo(packageList);
				} else {
					showAlert(this.getString(R.string.Error),"Packages Not Found.");
				}
			}

			break;
		case 2:
			// Code 2 shows the service's "message" text. Codes other than 0, 1 and 2 only dismiss
			// the progress dialog.
			Log.d(TAG,"ERROR");
			this.showAlert(this.getString(R.string.Error), resultData.getString("message"));
			break;
		}
	}

	/**
	 * The alert is built on the parent activity. The OK listener is empty, because an AlertDialog
	 * button dismisses the dialog by itself.
	 */
	private void showAlert(String title,String message) {
		AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent())
		.create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		
		invalidAlert.setButton(this.getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

		invalidAlert.show();

	}

	/**
	 * Its public void (View) signature is the form that a layout's android:onClick needs. No
	 * connectivity check is made here, and the result returns as "favourites.insert" and is shown
	 * through showAlert.
	 */
	public void addToFavouriteClickAction(View view) {

		if (this.userProfileId != null) {
			Log.i(TAG, "addToFavouriteClickAction-userProfileId:" + this.userProfileId);
			progressDialog = ProgressDialog.show(UserProfileActivity.this.getParent(), "", this.getString(R.string.PleaseWait) ,true);
			Intent serviceIntent = new Intent(UserProfileActivity.this,FavouriteService.class);
			serviceIntent.setAction("favourites.insert");
			serviceIntent.putExtra("userProfileId", this.userProfileId);
			serviceIntent.putExtra("receiver", mReceiver);
			this.startService(serviceIntent);

		}

	}

	/**
	 * Switches the grandparent tab host to tab 3, resets the message group and starts ChatActivity
	 * there. If the message group is null, the tab still switches but no chat starts.
	 */
	public void sendChatClickAction(View view) {

		Log.i(TAG, "sendChatClickAction-userProfileId:" + this.userProfileId);
		if (this.userProfileId != null) {
			((TalveraTabViewActivity)this.getParent().getParent()).setCurrentTab(3);
			if (MessageActivityGroup.messageActivityGroup != null) {


				MessageActivityGroup.messageActivityGroup.resetActivityGroup();
				Intent chatIntent = new Intent(this,ChatActivity.class);
				chatIntent.putExtra("userProfileId", this.userProfileId);
				// The chat name is whatever profileName shows at that moment, so it reflects the
				// loaded profile only after the details response.
				chatIntent.putExtra("chatUserName", this.profileName.getText());

				if (this.isUserOnline == 1) {
					chatIntent.putExtra("isOnline", true);
				} else if (this.isUserOnline == 0) {
					chatIntent.putExtra("isOnline", false);
				} 
				MessageActivityGroup.messageActivityGroup.startChildActivity("chatActivity", chatIntent);
			}

		}

	}

	/**
	 * Detaches the receiver so that results arriving later are not delivered to this activity, and
	 * dismisses any open progress dialog before the window goes away.
	 */
	@Override
	protected void onDestroy() {
		this.mReceiver.setReceiver(null);
		this.mReceiver = null;
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
		super.onDestroy();
		Log.e(TAG,"ACTIVITY DESTROY");
	}
}
