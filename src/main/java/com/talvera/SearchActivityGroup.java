package com.talvera;

import android.content.Intent;
import android.os.Bundle;

/**
 * Content of the Search tab: starts SearchActivity and keeps the screens opened from it.
 */
public class SearchActivityGroup extends TabGroupActivity {

	public static SearchActivityGroup searchActivityGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchActivityGroup = this;
		startChildActivity("searchActivity", new Intent(this, SearchActivity.class));
	}
}
