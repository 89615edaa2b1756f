/*
 * Sends the typed email to ForgotPasswordService with the "password.recovery" action and reports
 * the outcome in an alert. onForgotpasswordClick shows a progress dialog and starts the service
 * with mReceiver. onReceiveResult closes that dialog and calls showAlert with status 1 on success,
 * or with status 2 and the service's message on error. Dismissing either alert clears the email
 * field, and only the success alert also finishes the activity.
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
import android.widget.EditText;

import com.talvera.service.ForgotPasswordService;

public class ForgotPassActivity extends Activity  implements TalveraResultReceiver.Receiver{

	private final String TAG = getClass().getSimpleName();
	private TalveraResultReceiver mReceiver;
	private ProgressDialog progressDialog = null;
	public EditText emailEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.forgot_password_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.window_title);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		emailEditText = (EditText) findViewById(R.id.forgot_pass_edittext);
	}
	
	/**
	 * The text goes to the service as typed, with no empty or format check; each click replaces
	 * progressDialog with a new dialog.
	 */
	public void onForgotpasswordClick(View view) {
		progressDialog = ProgressDialog.show(this, "",
	    		getString(R.string.PleaseWait), true);
		Intent serviceIntent = new Intent(this, ForgotPasswordService.class);
		serviceIntent.setAction("password.recovery");
		serviceIntent.putExtra("receiver", mReceiver);//paasing the receiver for Returning
		
    	String emailStr=emailEditText.getText().toString();
		serviceIntent.putExtra("passwordRecoveryEmail",emailStr);				
		startService(serviceIntent);
	}
	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Code 0 only logs, yet this line has already closed the dialog for it too.
		progressDialog.dismiss();
		switch (resultCode) {
		case 0: {
			Log.d(TAG, "Running");
			break;
		}
		case 1: {
			Log.d(TAG, "SUCESS");
			showAlert(getString(R.string.PasswordRecoverySuccessfull),getString(R.string.passwordhasbeensent),1);
			break;
		}
		case 2: {
			Log.d(TAG, "ERROR");
			showAlert(	getString(R.string.Error), resultData.getString("message"),2);
			break;
		}
		}
	}
	/**
	 * True only when an active network exists and its state prints as CONNECTED; a null network or
	 * any exception yields false.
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
	 * Status 1 is the success path: OK clears the field and closes this screen, while any other
	 * status only clears the field for a retry.
	 */
	private void showAlert(String title,String message,final int status) {
		AlertDialog invalidAlert = new AlertDialog.Builder(this)
		.create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if(status==1){
						emailEditText.setText("");
						ForgotPassActivity.this.finish();
						} else {
							emailEditText.setText("");
						}
					}
				});

		invalidAlert.show();
	}

}
