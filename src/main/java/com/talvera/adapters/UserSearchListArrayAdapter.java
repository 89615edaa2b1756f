/*
 * Renders user search results as list rows. Each item is a map whose values are UserProfiles, and
 * only the first value in iteration order is used. getView inflates result_item_view for new rows
 * and reuses recycled ones through a ViewHolder tag. It fills in the name, the country name, the
 * distance rounded to two decimals with " Km", a type badge, and the photo through CommonUtils.
 * Rounding goes through a US-locale DecimalFormat so the text always parses back into a Double.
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
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class UserSearchListArrayAdapter extends
		ArrayAdapter<Map<String, UserProfile>> {

	public int selectedPos = -1;
	private LayoutInflater mInflater;
	private Context context;
	private final String TAG = this.getClass().getSimpleName();

	public UserSearchListArrayAdapter(Activity activity,
			ArrayList<Map<String, UserProfile>> resultList, int selectCardlistPos) {
		// A layout resource of 0 is never used, because getView inflates its own row layout.
		super(activity, 0, resultList);
		this.selectedPos = selectCardlistPos;
		this.mInflater = LayoutInflater.from(activity);
		this.context = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only new rows are inflated and have their views looked up; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.result_item_view, null);
			holder = new ViewHolder();
			holder.profileNameTxtView = (TextView) convertView
					.findViewById(R.id.profileName);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance_txt);
			holder.address = (TextView) convertView
					.findViewById(R.id.addressLine1);
			holder.profileImage = (ImageView) convertView
					.findViewById(R.id.profileImage);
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

		Map<String, UserProfile> data = getItem(position);

		// A null or empty map binds nothing, so the recycled row keeps its earlier content.
		if (data != null && !data.isEmpty()) {
			// Copies the map's values to take the first one. With several entries, the profile
			// shown depends on the map's iteration order.
			ArrayList<UserProfile> userProfile = new ArrayList<UserProfile>(data.values());

			if (userProfile != null && !userProfile.isEmpty()) {
				Double distanceInMeters = userProfile.get(0).getDistance();

				String name = userProfile.get(0).getName();

				holder.profileNameTxtView.setText(name);
				String fullAdress;
				// A null country gives an empty address line rather than leaving old text in a
				// reused row.
				if (userProfile.get(0).getCountry() == null) {
					fullAdress = "";
				} else {
					fullAdress = userProfile.get(0).getCountry().getName();
				}
				Log.e("",
						"****************fullAdress******************"
								+ fullAdress);
				holder.address.setText(fullAdress);
				// A null distance shows empty text. Otherwise 0.004 rounds to 0 and shows as "0.0
				// Km".
				holder.distance
						.setText(distanceInMeters == null ? ""
								: roundTwoDecimals(distanceInMeters) + " Km");

				// Only types 2, 4 and 8 change badge visibility here. For any other type, each
				// badge keeps the visibility the inflated or recycled row already had.
				Integer type = userProfile.get(0).getType();
				if (type == 2) {
					holder.imageView_angel.setVisibility(View.GONE);
					holder.imageView_entrepreneur.setVisibility(View.GONE);
					holder.imageView_services.setVisibility(View.GONE);
					holder.imageView_consult.setVisibility(View.VISIBLE);

				} else if (type == 4) {
					holder.imageView_consult.setVisibility(View.GONE);
					holder.imageView_entrepreneur.setVisibility(View.GONE);
					holder.imageView_angel.setVisibility(View.VISIBLE);
					holder.imageView_services.setVisibility(View.GONE);

				} else if (type == 8) {
					holder.imageView_angel.setVisibility(View.GONE);
					holder.imageView_services.setVisibility(View.GONE);
					holder.imageView_consult.setVisibility(View.GONE);
					holder.imageView_entrepreneur.setVisibility(View.VISIBLE);
				}
				// The photo value becomes a full URL before CommonUtils displays it in the row's
				// image view.
				String profileImageURL = CommonUtils.getInstance()
						.getImageFullUrl(userProfile.get(0).getPhoto());
				Log.d(TAG, "profileImageURL:" + profileImageURL);
				CommonUtils.getInstance().displayImage(context,
						profileImageURL, holder.profileImage);
			}
		}

		return convertView;
	}

	/**
	 * The pattern "#.##" keeps at most two decimals and drops trailing zeros. US symbols fix the
	 * separator as '.' so Double.valueOf accepts the result, e.g. 2.50 becomes "2.5" and then 2.5.
	 */
	private Double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}

	/**
	 * Holds the row views of result_item_view, so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	static class ViewHolder {
		TextView profileNameTxtView;
		TextView address;
		TextView distance;
		ImageView profileImage;
		ImageView imageView_services;
		ImageView imageView_consult;
		ImageView imageView_entrepreneur;
		ImageView imageView_angel;
	}
}
