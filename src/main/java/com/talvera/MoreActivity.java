/*
 * Shows the More tab screen and turns its button taps into navigation. The referral, NDA, help,
 * info and profile screens are started through the shared static MoreActivityGroup instance, each
 * under its own string id, so they open inside that group. Settings is launched with a plain
 * startActivity instead. Pressing back switches the shared tab host to tab 0 rather than finishing
 * the activity.
 */
package com.talvera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvera.settings.SettingsActivity;

public class MoreActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.user_profile_view);
		TextView textview = new TextView(this);
		textview.setText("This is the More tab");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	 * Each handler is public and takes a single View, which is the form a layout onClick attribute
	 * needs. MoreActivityGroup.moreActivityGroup must already be set, or the call throws a
	 * NullPointerException.
	 */
	public void referClickHandler(View view) {
		final Intent intent = new Intent(MoreActivity.this, ReferActivity.class);
		MoreActivityGroup.moreActivityGroup.startChildActivity("referActivity", intent);
	}

	public void ndaClickHandler(View view) {
		final Intent intent = new Intent(MoreActivity.this, NDAActivity.class);
		MoreActivityGroup.moreActivityGroup.startChildActivity("ndaActivity", intent);
	}

	public void helpClickHandler(View view) {
		final Intent intent = new Intent(MoreActivity.this, HelpActivity.class);
		MoreActivityGroup.moreActivityGroup.startChildActivity("helpActivity", intent);
	}

	public void infoClickHandler(View view) {
		final Intent intent = new Intent(MoreActivity.this, InfoActivity.class);
		MoreActivityGroup.moreActivityGroup.startChildActivity("infoActivity", intent);
	}
	
	public void myProfileClickHandler(View view) {
		final Intent intent = new Intent(MoreActivity.this, MyProfileActivity.class);
		MoreActivityGroup.moreActivityGroup.startChildActivity("myProfileActivity", intent);
	}
	
	/**
	 * Unlike the other handlers, this one opens SettingsActivity as a separate activity rather
	 * than as a child of the group.
	 */
	public void settingsClickHandler(View view) {
		final Intent intent = new Intent(MoreActivity.this, SettingsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Back never finishes this tab; it only selects the first tab.
	 */
	@Override
	public void onBackPressed() {
		TalveraTabViewActivity.tabHost.setCurrentTab(0); 
	}
}
