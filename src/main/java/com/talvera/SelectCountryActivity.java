/*
 * Lets the user pick a country from a spinner filled by a server download, and writes the choice
 * into static state of SignupActivity. Each onResume shows a progress dialog and starts
 * AddressService with a result receiver. onReceiveResult dismisses the dialog and, on a country
 * result, refills the spinner through displayCountries. The spinner keeps a placeholder at
 * position 0, so a selected position p maps to countryList index p-1. doneButtonClick rejects the
 * placeholder or a missing selection; otherwise it copies the name into SignupActivity's country
 * text and finishes.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talvera.dto.Country;
import com.talvera.service.AddressService;

import java.util.ArrayList;
import java.util.List;

public class SelectCountryActivity extends Activity implements TalveraResultReceiver.Receiver {

	private final String TAG = getClass().getSimpleName();
	private Spinner selectCountrySpinner;
	private ArrayList<String> spinnerCountryArray;
	private ArrayAdapter<String> spinnerCountryArrayAdapter;
	/**
	 * Null until the spinner first reports a selection; holds the placeholder text while position
	 * 0 is selected.
	 */
	private String finalSelectedCountry;
	private ProgressDialog progressDialog = null;
	/**
	 * Null until a success result arrives; index i matches spinner position i+1.
	 */
	ArrayList<Country> countryList;
	private TalveraResultReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.select_country_view);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//set portrait orientation
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		selectCountrySpinner=(Spinner)findViewById(R.id.select_country_spinner);
		//populate the spinner with default values
		spinnerCountryArray=new ArrayList<String>();
		spinnerCountryArray.add("Please Select Country");
		spinnerCountryArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerCountryArray);
		spinnerCountryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectCountrySpinner.setAdapter(spinnerCountryArrayAdapter);

		// The Handler is created on the thread running onCreate, so results are delivered on that
		// thread.
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);

		selectCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(final AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Log.d(TAG,"position:"+position);
				// Before countries load only the placeholder exists, so its text is kept as the
				// selection.
				final String selectedCountry = parentView.getItemAtPosition(position).toString();
				finalSelectedCountry = selectedCountry;
				if(countryList!= null && !countryList.isEmpty()){
					// Position 0 leaves name and id untouched; e.g. position 3 reads
					// countryList.get(2).
					if(position>0){
						finalSelectedCountry = countryList.get(position-1).getName();
						SignupActivity.countryID = countryList.get(position-1).getCountryId();
						Log.d(TAG,"SignupActivity.countryID:"+SignupActivity.countryID);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Detaching the receiver and dismissing the dialog keep a late service result or open
		// dialog from touching this finished activity.
		mReceiver.setReceiver(null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any earlier dialog is dismissed first so only one shows; the download runs again on
		// every resume.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, "", "Loading Countries", true);
		//dowload countries data from server
		Intent intent = new Intent(this, AddressService.class);
		// The action names the request for the service, and the "receiver" extra is how it reports
		// back.
		intent.setAction("getAllCountries");
		intent.putExtra("receiver", mReceiver);
		startService(intent);
	}

	private void showErrorAlert(String errorMsg){
		AlertDialog invalidAlert = new AlertDialog.Builder(SelectCountryActivity.this).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(getString(R.string.Error));				
		invalidAlert.setMessage(errorMsg);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		invalidAlert.show();
	}
	
	public void doneButtonClick(View view){
		if(finalSelectedCountry!=null){
			//if default value no need to change country text in signup activity
			if(finalSelectedCountry.compareTo("Please Select Country")==0){
				showErrorAlert("Please Select Correct Country");
			}else {
				SignupActivity.countryText.setText(finalSelectedCountry);
				finish();
			}
		}else{
			showErrorAlert("Data download failure");
		}
	}

	public boolean isConnectionAvailable()
	{
		try {
			ConnectivityManager conMgr =  
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo i = conMgr.getActiveNetworkInfo();
			if (i == null)
				return false;
			// Only a state whose text is "CONNECTED" counts; any exception is swallowed and
			// reported as no connection.
			if(i.getState().toString().equals("CONNECTED")){
				return true;
			}			
		} catch (Exception e) {   
		} 
		return false;
	} 

	@Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      	// Dismissed for every result code; onResume creates the dialog before starting the
      	// service.
      	progressDialog.dismiss();
    	switch (resultCode) {
    		case 0: {
		        Log.d(TAG,"Running");
		        break;
    		}
    		case 1: {
    			// Stored in the field so the spinner listener can map positions back to country
    			// names and ids.
    			countryList = resultData.getParcelableArrayList("countryList");
		        Log.d(TAG,"SUCESS getting countries:"+countryList.size());
		       	displayCountries(countryList);
    			break;
    		}
	    	case 2: {
	    		Log.d(TAG,"ERROR");
	    		// The service supplies the error text under "message".
	    		showErrorAlert(resultData.getString("message"));
	    		break;
	    	}	
	    	case 3: {
	    			Log.d(TAG,"Success getting states");
	    			break;
	      	}
    	}
    }
	
	public void displayCountries(List<Country> countryList ){
			// Names replace those after the placeholder, which preserves the n-1 position offset.
			spinnerCountryArray.subList(1, spinnerCountryArray.size()).clear();
			for (Country country : countryList) {
				spinnerCountryArray.add(country.getName());
			}
			// A fresh adapter over the same backing list is set on the spinner so it shows the
			// refilled names.
			spinnerCountryArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerCountryArray);
			spinnerCountryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectCountrySpinner.setAdapter(spinnerCountryArrayAdapter);
	}
}
