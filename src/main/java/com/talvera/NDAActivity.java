/*
 * Shows the NDA screen by loading the nda_view layout; it defines no handlers or other behaviour.
 */
package com.talvera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NDAActivity extends Activity {
    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.nda_view);
        TextView textview = new TextView(this);
        textview.setText("This is the More tab");
    }
}
