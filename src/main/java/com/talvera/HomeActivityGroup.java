package com.talvera;

import android.content.Intent;
import android.os.Bundle;

/**
 * Content of the Home tab: starts HomeActivity and keeps the screens opened from it.
 */
public class HomeActivityGroup extends TabGroupActivity {

	public static HomeActivityGroup homeActivityGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivityGroup = this;
		startChildActivity("homeActivity", new Intent(this, HomeActivity.class));
	}
}
