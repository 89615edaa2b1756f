/*
 * Renders package search results as list rows. Each item is a map whose values are PackageDTOs,
 * and only the first value in the map's iteration order is shown. getView inflates the same
 * result_item_view row layout used for profile results and caches its views in a ViewHolder tag.
 * It then fills in the package name, its country name, the distance rounded to two decimals with "
 * Km", a single type badge, and the photo loaded through CommonUtils.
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
import com.talvera.dto.PackageDTO;
import com.talvera.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class PackageSearchListArrayAdapter extends
		ArrayAdapter<Map<String, PackageDTO>> {

	public int selectedPos = -1;
	private LayoutInflater mInflater;
	private Context context;
	private final String TAG = getClass().getSimpleName();

	public PackageSearchListArrayAdapter(Activity activity,
			ArrayList<Map<String, PackageDTO>> resultList, int selectCardlistPos) {
		// Passing 0 as the layout resource works because getView inflates result_item_view itself.
		super(activity, 0, resultList);

		this.selectedPos = selectCardlistPos;
		this.mInflater = LayoutInflater.from(activity);
		this.context = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Views are looked up once per inflated row; recycled rows read the cached holder back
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

		Map<String, PackageDTO> data = getItem(position);
		// A null or empty map skips all binding, so the row keeps the content of the view it was
		// recycled from.
		if (data != null && !data.isEmpty()) {
			// The values are copied into a list to take element 0. When a map holds more than one
			// package, which one is shown follows the map's iteration order.
			ArrayList<PackageDTO> packageList = new ArrayList<PackageDTO>(data.values());

			if (packageList != null && !packageList.isEmpty()) {
				PackageDTO packageDetail = packageList.get(0);

				Double distanceInMeters = packageDetail.getDistance();

				String name = packageDetail.getName();

				holder.profileNameTxtView.setText(name);
				String fullAdress;
				// A package without a country shows an empty address rather than keeping the
				// recycled row's text.
				if (packageDetail.getCountry() == null) {
					fullAdress = "";
				} else {
					fullAdress = packageDetail.getCountry().getName();
				}
				Log.e("",
						"****************fullAdress******************"
								+ fullAdress);
				holder.address.setText(fullAdress);
				// A null distance shows empty text. Otherwise it is rounded first, e.g. 7.456
				// becomes 7.46 and shows as "7.46 Km".
				holder.distance
						.setText(distanceInMeters == null ? ""
								: roundTwoDecimals(distanceInMeters) + " Km");

				// Each branch sets all four badges so exactly one is visible. A type outside 2, 4,
				// 8 and 10 hides all four.
				Integer type = packageDetail.getType();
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
				} else if (type == 10) {
					holder.imageView_angel.setVisibility(View.GONE);
					holder.imageView_services.setVisibility(View.VISIBLE);
					holder.imageView_consult.setVisibility(View.GONE);
					holder.imageView_entrepreneur.setVisibility(View.GONE);
				} else {
					holder.imageView_angel.setVisibility(View.GONE);
					holder.imageView_services.setVisibility(View.GONE);
					holder.imageView_consult.setVisibility(View.GONE);
					holder.imageView_entrepreneur.setVisibility(View.GONE);
				}
				// The stored photo value is expanded into a full URL, and CommonUtils then loads
				// it into the row's image view.
				String photo = packageDetail.getPhoto();
				String profileImageURL = CommonUtils.getInstance()
						.getImageFullUrl(photo);
				Log.d(TAG, "profileImageURL:" + profileImageURL);
				CommonUtils.getInstance().displayImage(context,
						profileImageURL, holder.profileImage);
			}
		}

		return convertView;
	}

	/**
	 * Formats with at most two decimals, using US symbols so the '.' separator always parses back
	 * through Double.valueOf. For example 5.0 becomes "5" and then 5.0 again.
	 */
	private Double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}

	/**
	 * Mirrors the views of result_item_view: the name, address and distance texts, the photo, and
	 * the four type badges.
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
