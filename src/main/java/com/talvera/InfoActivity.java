/*
 * Shows the static info_view layout and adds no behavior beyond the standard activity lifecycle.
 */
package com.talvera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InfoActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_view);
		

		TextView tv = new TextView(this);
		tv.setText("This is the More tab");
	}
}
