package com.talvera.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talvera.R;

/**
 * The app's settings; the chat sound is stored under "audio".
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_screen);
	}
}
