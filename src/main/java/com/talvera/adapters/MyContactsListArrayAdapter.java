/*
 * Renders the user's contacts as list rows. Items arrive as a raw List, but getView casts each one
 * to a Map.Entry from a String key to a UserProfile, so callers must pass such entries, for
 * example from a map's entrySet. Each row shows the name, the postcode and country, the distance
 * rounded to two decimals with " Km", at most one type badge, and the photo. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.talvera.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvera.R;
import com.talvera.dto.UserProfile;
import com.talvera.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyContactsListArrayAdapter extends ArrayAdapter<List> {
	public int selectedPos = -1;

	private final String TAG = this.getClass().getSimpleName();
	private LayoutInflater mInflater;
	private Context context = null;

	/**
	 * The raw list is handed straight to ArrayAdapter. Its element type is checked only by the
	 * cast in getView.
	 */
	public MyContactsListArrayAdapter(Activity activity,
			List myContactsUserProfiles, int selectCardlistPos) {
		super(activity, 0, myContactsUserProfiles);
		this.selectedPos = selectCardlistPos;
		this.context = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates result_item_view and looks up its views only for a new row; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.result_item_view, null);
			holder = new ViewHolder();
			holder.profileNameTxtView = (TextView) convertView
					.findViewById(R.id.profileName);

			holder.profileImage = (ImageView) convertView
					.findViewById(R.id.profileImage);
			holder.distance_txt = (TextView) convertView
					.findViewById(R.id.distance_txt);
			holder.addressLine1 = (TextView) convertView
					.findViewById(R.id.addressLine1);
			holder.imageView_services = (ImageView) convertView
					.findViewById(R.id.imageView_services);
			holder.imageView_entrepreneur = (ImageView) convertView
					.findViewById(R.id.imageView_entrepreneur);
			holder.imageView_consult = (ImageView) convertView
					.findViewById(R.id.imageView_consult);
			holder.imageView_angel = (ImageView) convertView
					.findViewById(R.id.imageView_angel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An item that is not a Map.Entry with a UserProfile value throws ClassCastException here
		// or when its value is read.
		Map.Entry<String, UserProfile> data = (Map.Entry<String, UserProfile>) getItem(position);

		// A null item leaves the row showing whatever the recycled view last held.
		if (data != null) {
			UserProfile userProfile = data.getValue();

			String name = userProfile.getName();
			holder.profileNameTxtView.setText(name);

			// Without a postcode only the country name is shown; with one the row reads "postcode,
			// country", e.g. "1010, Austria".
			if (userProfile.getPostcode() == null) {
				holder.addressLine1.setText(userProfile.getCountry().getName());
			} else {
				holder.addressLine1.setText(userProfile.getPostcode() + ", "
						+ userProfile.getCountry().getName());
			}
			Double distanceInMeters = userProfile.getDistance();
			// A null distance shows empty text. Otherwise 3.14159 rounds to 3.14 and shows as
			// "3.14 Km".
			holder.distance_txt
					.setText(distanceInMeters == null ? "" : roundTwoDecimals(
							distanceInMeters.doubleValue()) + " Km");

			Log.d(TAG, "*****************************" + userProfile.getType());
			Log.d(TAG,
					"*****************************" + userProfile.getAddress());
			Log.d(TAG,
					"*****************************" + userProfile.getDistance());
			Log.d(TAG, "++++++++++++++++++++++++++++++++++++");

			// A null type counts as 0, which matches no case, so all three badges stay hidden.
			Integer type = userProfile.getType() == null ? 0 : userProfile
					.getType();
			// Clear badges left over from a recycled row
			holder.imageView_consult.setVisibility(View.GONE);
			holder.imageView_angel.setVisibility(View.GONE);
			holder.imageView_entrepreneur.setVisibility(View.GONE);
			// Type 2 shows the consult badge, 4 the angel badge and 8 the entrepreneur badge. The
			// services badge is never changed here.
			switch (type.intValue()) {
			case 2:
				holder.imageView_consult.setVisibility(View.VISIBLE);
				break;
			case 4:
				holder.imageView_angel.setVisibility(View.VISIBLE);
				break;
			case 8:
				holder.imageView_entrepreneur.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			String profileImageURL = CommonUtils.getInstance().getImageFullUrl(
					userProfile.getPhoto());
			Log.d(TAG, "profileImageURL:" + profileImageURL);
			// Clears the image first so a recycled row does not keep the previous contact's photo
			// until displayImage sets the new one.
			holder.profileImage.setImageResource(android.R.color.transparent);
			CommonUtils
					.getInstance()
					.displayImage(this.context, profileImageURL,
							holder.profileImage);
		}

		return convertView;

	}

	/**
	 * "#.##" rounds to at most two decimals and drops trailing zeros. US symbols make sure the
	 * decimal separator is '.', which Double.valueOf can parse in any default locale. For example
	 * 12.0 formats as "12" and returns 12.0, which the caller shows as "12.0 Km".
	 */
	private Double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

		return Double.valueOf(twoDForm.format(d));

	}

	/**
	 * The four badge views let getView show one type badge per row while the others stay hidden.
	 */
	static class ViewHolder {
		TextView profileNameTxtView;
		TextView addressLine1;
		TextView distance_txt;
		ImageView profileImage;
		ImageView imageView_services;
		ImageView imageView_consult;
		ImageView imageView_entrepreneur;
		ImageView imageView_angel;
	}
}
