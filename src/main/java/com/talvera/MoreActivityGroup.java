package com.talvera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * Content of the More tab: starts MoreActivity and keeps the screens opened from it. It also
 * picks a profile picture from the gallery, since a screen inside a group gets no activity result.
 */
public class MoreActivityGroup extends TabGroupActivity {

	private static final int PICK_IMAGE = 1;
	public static MoreActivityGroup moreActivityGroup;
	public static boolean profilePictureClicked;
	public static String tempImagePath;
	/**
	 * File path of the picture just chosen from the gallery or taken with the camera.
	 */
	public static String selectedImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreActivityGroup = this;
		startChildActivity("homeActivity", new Intent(this, MoreActivity.class));
	}

	public void browsePic() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			selectedImagePath = getPath(data.getData());
		}
	}

	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps the chosen picture's path under "imagepath", where the profile screens read it.
	 */
	public void saveSelectedImagePath() {
		if (selectedImagePath != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			preferences.edit().putString("imagepath", selectedImagePath).commit();
		}
	}
}
