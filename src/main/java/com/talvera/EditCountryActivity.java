/*
 * Lets the user pick a country from a spinner filled by AddressService and hands the choice back
 * to the profile editing screen. Each onResume shows a progress dialog and starts the service with
 * the "getAllCountries" action and mReceiver; onReceiveResult closes the dialog and, on success,
 * stores the list and refills the spinner through displayCountries. The selection listener maps
 * spinner position p to countryList entry p - 1. The done button writes the chosen name into
 * EditMyProfileActivity.countryText and then steps back in MoreActivityGroup.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.talvera.dto.Country;
import com.talvera.service.AddressService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditCountryActivity extends Activity implements
		TalveraResultReceiver.Receiver {

	private final String TAG = getClass().getSimpleName();
	private ProgressDialog progressDialog = null;
	private ArrayAdapter<String> spinnerCountryArrayAdapter;
	private ArrayList<String> spinnerCountryArray;
	private Spinner selectCountrySpinner;
	private Button selectionDone;
	private TalveraResultReceiver mReceiver;
	/**
	 * Null until the spinner first reports a selection; afterwards it holds the placeholder text
	 * or a country name, which the done button checks.
	 */
	private String finalSelectedCountry;
	ArrayList<Country> countryList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.select_country_view, null);
		this.setContentView(viewToLoad);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		selectCountrySpinner = (Spinner) findViewById(R.id.select_country_spinner);
		spinnerCountryArray = new ArrayList<String>();
		// The placeholder must stay at index 0: the done button compares against this exact text,
		// and the listener subtracts one from the position.
		spinnerCountryArray.add("Please Select Country");
		spinnerCountryArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerCountryArray);
		spinnerCountryArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectCountrySpinner.setAdapter(spinnerCountryArrayAdapter);
		selectionDone = (Button) findViewById(R.id.country_selection_done);

		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);

		selectCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						Log.d(TAG, "position:" + position);

						String selectedCountry = parent.getItemAtPosition(position).toString();
						finalSelectedCountry = selectedCountry;

						if (countryList != null && !countryList.isEmpty()) {
							// Example: position 3 reads countryList.get(2), the third country,
							// whose name overwrites the label just taken from the adapter.
							if (position > 0) {
								// position 0 is the "Please Select Country" placeholder
								finalSelectedCountry = countryList.get(position - 1).getName();
								// The id goes into a static field of the profile screen; picking
								// the placeholder again leaves the earlier id in place.
								EditMyProfileActivity.countryID = countryList.get(position - 1).getCountryId();
								Log.d(TAG, "EditMyProfileActivity.countryID:"+ EditMyProfileActivity.countryID);
							}
						}

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		selectionDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Null here means onItemSelected never fired, which this code reports as a
				// download failure.
				if (finalSelectedCountry != null) {

					if (finalSelectedCountry
							.compareTo("Please Select Country") == 0) {

						showErrorAlert("Please Select Correct Country");

					} else {

						// The name is written straight into the profile screen's static text view
						// before the group steps back to it.
						EditMyProfileActivity.countryText.setText(""
								+ finalSelectedCountry);

						MoreActivityGroup.moreActivityGroup.back();
					}
				} else {

					showErrorAlert("Data download failure");

				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		mReceiver.setReceiver(null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, so any earlier dialog is closed before a new one is
		// shown and the countries are requested again.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this.getParent(), "",
				"Loading Countries", true);

		Intent serviceIntent = new Intent(this, AddressService.class);
		serviceIntent.setAction("getAllCountries");
		serviceIntent.putExtra("receiver", mReceiver);// paasing the receiver
		// for Returning

		startService(serviceIntent);

	}

	private void showErrorAlert(String message) {
		AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent())
				.create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(getString(R.string.Error));
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		invalidAlert.show();

	}

	/**
	 * Returns true only when an active network exists and its state prints as CONNECTED; a null
	 * network or any exception gives false.
	 */
	public boolean isConnectionAvailable() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = conMgr.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			if (info.getState().toString().equals("CONNECTED")) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;

		}

	}

	/**
	 * Closes the loading dialog for every code, including 0; code 1 carries the list under
	 * "countryList", code 2 an error text under "message", and code 3 is only logged.
	 */
	public void onReceiveResult(int resultCode, Bundle resultData) {

		progressDialog.dismiss();
		switch (resultCode) {
		case 0: {
			Log.d(TAG, "Running");
			break;
		}
		case 1: {
			countryList = resultData.getParcelableArrayList("countryList");

			Log.d(TAG, "SUCESS getting countries:" + countryList.size());

			this.displayCountries(countryList);

			break;
		}

		case 2: {
			Log.d(TAG, "ERROR");

			showErrorAlert(resultData.getString("message"));
			break;
		}
		case 3: {

			Log.d(TAG, "Success getting states");

			break;
		}
		}

	}

	/**
	 * Names replace those after the placeholder, which keeps the position - 1 mapping. The adapter
	 * is rebuilt over the same list.
	 */
	public void displayCountries(List<Country> countries) {
		// Example: a placeholder plus three old names gives size 4, so indices 1 to 3 are cleared
		// and the new names are appended from index 1.
		spinnerCountryArray.subList(1, spinnerCountryArray.size()).clear();

		for (Iterator<Country> iterator = countries.iterator(); iterator
				.hasNext();) {

			Country country = iterator.next();

			spinnerCountryArray.add(country.getName());

		}

		spinnerCountryArrayAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerCountryArray);
		
		spinnerCountryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectCountrySpinner.setAdapter(spinnerCountryArrayAdapter);
	}

}
