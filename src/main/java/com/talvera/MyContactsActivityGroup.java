package com.talvera;

import android.content.Intent;
import android.os.Bundle;

/**
 * Content of the MyContacts tab: starts MyContactsActivity and keeps the screens opened from it.
 */
public class MyContactsActivityGroup extends TabGroupActivity {

	public static MyContactsActivityGroup myContactsActivityGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContactsActivityGroup = this;
		startChildActivity("myContactsActivity", new Intent(this, MyContactsActivity.class));
	}
}
