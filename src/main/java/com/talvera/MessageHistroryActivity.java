/*
 * Shows the current user's chat history as a list and opens a chat when a row is tapped. If the
 * user is logged in, onCreate shows a progress dialog and starts MessageService with mReceiver.
 * Otherwise it shows an alert whose Continue button opens LoginActivity in MessageActivityGroup
 * with redirect tab 3, which brings the user back to this history after login. onReceiveResult
 * dispatches on the response_action string. The history list is kept in chatMsgList and bound
 * through MessageHistoryArrayAdapter. onListItemClick reads the tapped row from that same list,
 * and the back key switches the tab host to its first tab.
 */
package com.talvera;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.talvera.adapters.MessageHistoryArrayAdapter;
import com.talvera.dto.ChatMessage;
import com.talvera.service.MessageService;

import java.util.ArrayList;

/**
 * Displays the message history of the current user as a list.
 * 
 * @see ListView
 * 
 */
public class MessageHistroryActivity extends ListActivity implements
		TalveraResultReceiver.Receiver {

	private final String TAG = getClass().getSimpleName();
	private ListView listView;
	private MessageHistoryArrayAdapter messageHistoryArrayAdapter;
	private ProgressDialog progressDialog = null;
	/**
	 * Created in onCreate with a UI-thread Handler and detached in onDestroy.
	 */
	private TalveraResultReceiver mReceiver = null;
	/**
	 * Holds the last history received; row clicks index into it by position and do nothing while
	 * it is null or empty.
	 */
	private ArrayList<ChatMessage> chatMsgList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_history_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		listView = getListView();
		registerForContextMenu(listView);
		mReceiver = new TalveraResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		// The history is only requested when the user is logged in; otherwise only the login alert
		// appears.
		if (TalveraApplicationContext.getTalveraApplicationContext()
				.isUserLoggedIn()) {
			// The progress dialog is attached to the parent activity and closed by onReceiveResult
			// or onDestroy.
			progressDialog = ProgressDialog.show(getParent(), "",
					getString(R.string.PleaseWait), true);

			Intent serviceIntent = new Intent(this, MessageService.class);
			serviceIntent.setAction("message.currentuser.history");
			serviceIntent.putExtra("receiver", mReceiver);
			startService(serviceIntent);
		} else {
			showLoginRequiredAlert(
					getString(R.string.authentication_requierd_msg_title),
					getString(R.string.authentication_requierd_msg));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showLoginRequiredAlert(String title, String message) {

		AlertDialog invalidAlert = new AlertDialog.Builder(getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		// Returning true swallows the key; only the first event of a press (repeat count 0) is
		// swallowed, plus a long press of the menu key.
		invalidAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
					return true;
				}

				// consume search, back and menu keys so the dialog stays open
				return false;
			}
		});

		invalidAlert.setButton(AlertDialog.BUTTON_POSITIVE, "Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent loginIntent = new Intent(
								MessageHistroryActivity.this,
								LoginActivity.class);
						// With an empty profile id and redirect tab 3, and no showChatActivity
						// extra, LoginActivity reopens this history after a successful login.
						loginIntent.putExtra("userProfileId", "");
						loginIntent.putExtra("redirectTabId", 3);
						MessageActivityGroup.messageActivityGroup
								.startChildActivity("loginActivity",
										loginIntent);
					}
				});

		invalidAlert.show();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Every result code closes the progress dialog, including 0.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (resultCode) {

		case 0:
			Log.d(TAG, "Running");
			break;
		case 1:
			Log.d(TAG, "SUCESS");
			String response_action = resultData.getString("response_action");
			Log.e(TAG, "SUCESS:" + response_action);
			// The same receiver can carry different actions, so the list is parsed only for the
			// history action.
			if ("message.currentuser.history".equals(response_action)) {
				// If the key is missing, the list is null and the "No Chat History" branch runs.
				chatMsgList = resultData.getParcelableArrayList("chatMsgList");
				if (chatMsgList != null && !chatMsgList.isEmpty()) {
					for (ChatMessage chatMessage : chatMsgList) {
						Log.e(TAG, "From:" + chatMessage.getFrom());
						Log.e(TAG, "To:" + chatMessage.getTo());
						Log.e(TAG, "Msg:" + chatMessage.getMsg());
						Log.e(TAG, "Type:" + chatMessage.getType());
						// Each message is expected to have a non-null last message; otherwise
						// these log calls throw.
						Log.e(TAG, "-----------------------"
								+ chatMessage.getLast_message().getContent());
						Log.e(TAG, "-----------------------"
								+ chatMessage.getLast_message().getTime());
					}

					// The adapter is built only when the list has entries.
					displayReceivedResults(chatMsgList);

				} else {
					// An empty history leaves the list without an adapter.
					Log.e(TAG, "No Chat History");
				}

			} else if ("user.updateuser".equals(response_action)) {
				// An update-user response is shown with the Error title and the service's message.
				showAlert(getString(R.string.Error),
						resultData.getString("message"));
			} else if ("messages.sent.to.current.user".equals(response_action)) {
				Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
				
			}
			break;
		case 2:
			Log.d(TAG, "ERROR");
			// Code 2 shows the service's message.
			showAlert(getString(R.string.Error),
					resultData.getString("message"));
			break;
		}

	}

	private void showAlert(String title, String message) {
		AlertDialog invalidAlert = new AlertDialog.Builder(getParent()).create();
		invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
		invalidAlert.setTitle(title);
		invalidAlert.setMessage(message);
		invalidAlert.setButton(getString(R.string.positiveButtonText_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		invalidAlert.show();
	}

	@Override
	protected void onDestroy() {
		// Detaching the receiver first means a late service result is ignored.
		mReceiver.setReceiver(null);
		mReceiver = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		Log.e(TAG, "ACTIVITY DESTROY");
	}

	private void displayReceivedResults(ArrayList<ChatMessage> chatMsgList) {
		messageHistoryArrayAdapter = new MessageHistoryArrayAdapter(this,
				chatMsgList, -1);
		setListAdapter(messageHistoryArrayAdapter);

		// Transparent background and cache hint let the layout background show while scrolling.
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSaveEnabled(true);
		// Zero divider height removes the line between rows.
		listView.setDividerHeight(0);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (chatMsgList != null && !chatMsgList.isEmpty()) {
			// Reads the same position from chatMsgList and from the adapter; the intent extras
			// come from chatMsgList.
			final ChatMessage message = chatMsgList.get(position);
			ChatMessage selectedChatMessage = (ChatMessage) this
					.getListAdapter().getItem(position);
			Log.e(TAG,
					"--------------------"
							+ selectedChatMessage.getLast_message()
									.getContent());

			Intent chatIntent = new Intent(this, ChatActivity.class);
			// The chat opens with the row's sender profile id, name and online flag.
			chatIntent
					.putExtra("userProfileId", message.getSenderUserProfileId());
			chatIntent.putExtra("chatUserName", message.getName());
			chatIntent.putExtra("isOnline", message.isOnline());
			// The chat is started as a child of the message group, so it stays on the messages
			// tab.
			MessageActivityGroup.messageActivityGroup.startChildActivity(
					"chatActivity", chatIntent);

		}
	}

	/**
	 * Customized event for Back button to avoid it go back to Log in page
	 */
	@Override
	public void onBackPressed() {

		// Back does not finish this activity; it switches the static tab host to tab 0.
		TalveraTabViewActivity.tabHost.setCurrentTab(0);
	}

}
