/*
 * Lets the user type a referral message and send it by email or SMS. Both click handlers read the
 * text field that onCreate looks up, so onCreate must run before either handler.
 */
package com.talvera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ReferActivity  extends Activity{
	private EditText referText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_view);
		TextView txt = new TextView(this);
		txt.setText("This is the More tab");
		// Kept as a field so each handler reads the message as it stands at click time.
		referText = (EditText) this.findViewById(R.id.refertofriend_msg);
	}

	public void sendEmailClickHandler(View v) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The chooser lists apps that accept text/html sends. The subject is fixed and the body is
		// the typed message.
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Talvera");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.referText.getText().toString());
		this.startActivity(Intent.createChooser(emailIntent, "Email:"));

	}
	public void sendSmsClickHandler(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", this.referText.getText().toString());
		// The sms_body extra with this type asks a messaging app to open with the message already
		// filled in.
		sendIntent.setType("vnd.android-dir/mms-sms");
		this.startActivity(sendIntent);
	}
	
	@Override
	public void onBackPressed() {
		Log.e("", "###########################");
		super.onBackPressed();
	}
}
