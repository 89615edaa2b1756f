/*
 * Renders each ChatMessage as one row of a conversation list. getView inflates message_item_view
 * only when the list gives no recycled row, and caches the child views in a ViewHolder stored as
 * the row's tag. It then fills in the sender name, the last message's text and its formatted time,
 * an online or offline indicator, and the sender photo loaded through CommonUtils. The time is
 * parsed from the last message's time string and turned into text by the formatDate overloads,
 * which use SimpleDateFormat patterns.
 */
package com.talvera.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvera.R;
import com.talvera.dto.ChatMessage;
import com.talvera.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageHistoryArrayAdapter extends ArrayAdapter<ChatMessage> {
	public int selectedPos = -1;
	private LayoutInflater mInflater;
	private final String TAG = this.getClass().getSimpleName();
	private Activity messageHistoryActivity;

	public MessageHistoryArrayAdapter(Activity activity,
			List<ChatMessage> chatMessage, int selectCardlistPos) {
		// Passing 0 as the layout resource works because getView is overridden and inflates its
		// own layout.
		super(activity, 0, chatMessage);
		this.selectedPos = selectCardlistPos;
		this.mInflater = LayoutInflater.from(activity);
		this.messageHistoryActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// from its tag and skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_item_view, null);
			holder = new ViewHolder();
			holder.profileNameTxtView = (TextView) convertView
					.findViewById(R.id.profileName);

			holder.chatMessageBody = (TextView) convertView
					.findViewById(R.id.addressLine1);
			holder.onlineImage = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.profileImage = (ImageView) convertView
					.findViewById(R.id.profileImage);
			holder.timeStamp = (TextView) convertView
					.findViewById(R.id.distance_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatMessage chatMessage = getItem(position);
		final String name = chatMessage.getName();
		// A null name shows "N/A" so the row never shows text left from a recycled row.
		if (null != name) {
			holder.profileNameTxtView.setText(name);

		} else {
			holder.profileNameTxtView.setText("N/A");
		}

		Log.e(TAG, "From:" + chatMessage.getFrom());
		Log.e(TAG, "To:" + chatMessage.getTo());
		Log.e(TAG, "Msg:" + chatMessage.getMsg());
		Log.e(TAG, "Type:" + chatMessage.getType());
		Log.e(TAG, "online ?:" + chatMessage.isOnline());
		Log.e(TAG, "-----------------------"
				+ chatMessage.getLast_message().getContent());
		// The time string must be all digits. Long.parseLong throws NumberFormatException on any
		// other value, including null.
		long timeStamp = Long.parseLong(chatMessage.getLast_message().getTime());
		holder.timeStamp.setText(formatDate(timeStamp));

		// Null content sets empty text so a recycled row does not keep the previous message.
		if (null != chatMessage.getLast_message().getContent()) {
			holder.chatMessageBody.setText(chatMessage.getLast_message()
					.getContent());

		} else {
			holder.chatMessageBody.setText("");
		}
		// Both branches set the background, so a recycled row always shows the current status.
		if (chatMessage.isOnline()) {
			holder.onlineImage.setBackgroundDrawable(messageHistoryActivity
					.getResources().getDrawable(R.drawable.chat_online));
		} else {
			holder.onlineImage.setBackgroundDrawable(messageHistoryActivity
					.getResources().getDrawable(R.drawable.chat_offline));
		}
		// The stored photo value is turned into a full URL before CommonUtils loads it into the
		// row's image view.
		String profileImageURL = CommonUtils.getInstance().getImageFullUrl(
				chatMessage.getPhoto());
		Log.d(TAG, "profileImageURL:" + profileImageURL);
		CommonUtils.getInstance().displayImage(messageHistoryActivity,
				profileImageURL, holder.profileImage);

		return convertView;
	}

	/**
	 * Turns the numeric timestamp into display text. An input of 90 becomes 90000 ms, which is 1
	 * minute 30 seconds after the epoch, and is then formatted as day, month, two-digit year and
	 * 12-hour time with AM/PM.
	 */
	private String formatDate(long timeStamp) {
		java.util.Date date = new java.util.Date(timeStamp);
		System.out.println("-------------------" + date);

		// The displayed date treats the timestamp as seconds
		java.util.Date refDate = new java.util.Date(timeStamp * 1000);
		return formatDate("dd MMM yy hh:mm:ss a", refDate);
	}

	/**
	 * Parses text with the given pattern. It throws ParseException when the start of the text does
	 * not match the pattern.
	 */
	public Date formatDate(String formatpattern, String date)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatpattern);
		java.util.Date refDate = formatter.parse(date);
		return refDate;
	}

	/**
	 * Builds a new formatter on each call, so no formatter state is shared between calls. The
	 * output uses the default locale and time zone.
	 */
	public String formatDate(String formatpattern, java.util.Date refDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatpattern);
		String fDate = formatter.format(refDate);
		return fDate;
	}

	/**
	 * getView sets profileNameTxtView, chatMessageBody, timeStamp, profileImage and onlineImage on
	 * this holder.
	 */
	static class ViewHolder {
		TextView profileNameTxtView;
		TextView chatMessageBody;
		TextView timeStamp;
		ImageView profileImage;
		ImageView imageView_tecnical;
		ImageView onlineImage;

		ImageView imageView_consult;
		ImageView imageView_entrepreneur;
		ImageView imageView_angel;
	}
}
