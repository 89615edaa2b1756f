package com.talvera;

import android.content.Intent;
import android.os.Bundle;

/**
 * Content of the Messages tab: starts MessageHistroryActivity and keeps the screens opened from it.
 */
public class MessageActivityGroup extends TabGroupActivity {

	public static MessageActivityGroup messageActivityGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageActivityGroup = this;
		startChildActivity("messageHistroryActivity", new Intent(this, MessageHistroryActivity.class));
	}
}
