package com.talvera;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

/**
 * 
 * This activity is an extension of ActivityGroup.This class is extended because
 * it supports nested tabs. Child activities are started inside the group and
 * their views are kept in a history for back navigation.
 */
public class TabGroupActivity extends ActivityGroup {

	/**
	 * Points at the last resumed group and is cleared in onDestroy.
	 */
	public static TabGroupActivity tabGroupActivity = null;
	private ArrayList<String> mIdList = null;
	/**
	 * history and mIdList are parallel: the same index holds a child's view and its id. Every
	 * method here adds to or removes from both together.
	 */
	private ArrayList<View> history = null; // history of the current activity
											// group
	private Activity current = null;
	private String TAG = TabGroupActivity.class.getSimpleName();

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();

		// Initialize for the first creation of the activity.
		if (mIdList == null) {
			mIdList = new ArrayList<String>();
		}
	}


	// This is called to start a child activity inside the group.
	public void startChildActivity(String id, Intent intent) {
		final Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		// Window of the started activity is obtained
		if (window != null) {

			// Activity IDs are kept in the mIdList. (For example, "Activity1",
			// "Activity2", "Activity3" are kept.)
			mIdList.add(id);

			// And we keep and save up to its last activity.
			final View view = window.getDecorView();
			history.add(view);
			setContentView(view);

			Log.d(TAG, "history.size:" + history.size());

		}
	}

	// This is a method to deal with back keys.
	public void back() {
		Log.e(TAG, "CALLING BACK");

		Log.d(TAG, "history.size:" + history.size());

		// Removes the top entry. If history is then empty, the old view stays shown. The group
		// finishes only when back is called with nothing left.
		if (history.size() > 0) {
			int lastActivityIndex = history.size() - 1;

			int lastIDIndex = mIdList.size() - 1;
			history.remove(lastActivityIndex);
			mIdList.remove(lastIDIndex);

			if (history.size() > 0) {
				setContentView(history.get((history.size() - 1)));
			}
		} else {
			finish();
		}

	}

	@Override
	public void onBackPressed() {

		Activity current = null;

		// Looks up the activity one step below the top. With fewer than two entries the index is
		// invalid, the exception leaves current null, and the first tab is selected.
		try {
			current = getLocalActivityManager().getActivity(
					mIdList.get(history.size() - 2));
		} catch (Exception e) {

		}

		if (current != null) {
			// When the screen below is one of these, the group is cleared and a fresh instance is
			// started instead of the saved view. MoreActivity is started under the id
			// "homeActivity".
			if (current.getLocalClassName().compareTo("SearchActivity") == 0) {
				resetActivityGroup();
				Intent i = new Intent(this, SearchActivity.class);
				startChildActivity("searchActivity", i);
			} else if (current.getLocalClassName().compareTo(
					"MyProfileActivity") == 0) {
				// Make the back memory empty when user comes from My Profile
				// tab
				MoreActivityGroup.tempImagePath = null;
				MoreActivityGroup.selectedImagePath = null;

				resetActivityGroup();
				Intent i = new Intent(this, MyProfileActivity.class);
				startChildActivity("myProfileActivity", i);

			}

			else if (current.getLocalClassName().compareTo(
					"MyContactsActivity") == 0) {
				resetActivityGroup();
				Intent i = new Intent(this, MyContactsActivity.class);
				startChildActivity("myContactsActivity", i);
			} else if (current.getLocalClassName().compareTo("MoreActivity") == 0) {
				resetActivityGroup();
				Intent i = new Intent(this, MoreActivity.class);
				startChildActivity("homeActivity", i);
			} else if (current.getLocalClassName().compareTo(
					"EditMyProfileActivity") == 0) {
				// Make the back memory empty
				MoreActivityGroup.tempImagePath = null;
				MoreActivityGroup.selectedImagePath = null;

				resetActivityGroup();
				// Going back from EditMyProfileActivity reopens MyProfileActivity, not the edit
				// screen.
				Intent i = new Intent(this, MyProfileActivity.class);
				startChildActivity("myProfileActivity", i);
			} else {
				back();
			}
		} else {
			TalveraTabViewActivity.tabHost.setCurrentTab(0);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		tabGroupActivity = this;

	}

	// Called when destroying an activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.e(TAG, "onDestroy");
		tabGroupActivity = null;

		if (history != null) {
			history.clear();
		}

		if (mIdList != null) {

			mIdList.clear();
		}
		mIdList = null;
		history = null;

	}

	// This returns the list of IDs of the activities within the group.
	public ArrayList<String> getmIdList() {
		return mIdList;
	}

	// This returns the current 'history' of views of the activities within
	// the group.
	public ArrayList<View> getHistory() {
		return history;
	}

	/**
	 * Empties both lists together. The activities held by the LocalActivityManager are not
	 * touched.
	 */
	protected void resetActivityGroup() {

		Log.d(TAG, "resetActivityGroup");

		if (history != null)
			history.clear();

		if (mIdList != null)
			mIdList.clear();

	}

}
