/*
 * Displays the help_view layout as this activity's whole screen, with no data loading or state of
 * its own.
 */
package com.talvera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HelpActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
			TextView textview=new TextView(HelpActivity.this);
		 textview.setText("This is the More tab");
	}
}
