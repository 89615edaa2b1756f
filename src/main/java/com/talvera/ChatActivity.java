/*
 * Shows a one-to-one chat screen. On creation it asks MessageService for the history with the user
 * whose id arrives in the intent, and onReceiveResult draws each returned message as a table row.
 * Sending takes the same path: the send click stores the text in textToSend and starts the
 * service, and the success reply draws that text as a row. chatResponseHandler, handed out by
 * getChatResponseHandler, takes batches of messages and draws them the same way, while a
 * LiveChatThread is started on resume and stopped on pause. Dialogs and the progress spinner are
 * opened on getParent(), so they rely on this activity being hosted inside a parent activity.
 */
package com.talvera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvera.dto.ChatMessage;
import com.talvera.dto.UserProfile;
import com.talvera.service.LiveChatThread;
import com.talvera.service.MessageService;
import com.talvera.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ChatActivity extends Activity implements TalveraResultReceiver.Receiver {

    private final String TAG = this.getClass().getSimpleName();
    private Button whatIsNdaBtn;
    private Button sendNdaBtn;
    private ImageView sendChat;
    private ImageView onlineImage;
    private RelativeLayout chatLayout;
    private EditText chatInput;
    private TableLayout tableLayout;
    private ScrollView chatScrollView;
    private Date date;
    /**
     * Index of the last row added. It starts at -1 so that the first row, after the increment in
     * addTablerowAndTextView, is inserted at position 0 of the table.
     */
    private int chatIndex = -1;
    private ProgressDialog progressDialog = null;
    // ReceiverResult of the messages
    private TalveraResultReceiver mReceiver;
    // Live Chat
    private LiveChatThread liveChatThread = null;
    /**
     * Taken from the intent extras and used only to pick the online or offline icon.
     */
    private boolean isOnline;
    private TextView chat_user_name = null;
    /**
     * Id of the other user in the chat. It is sent to the service, and a message whose from equals
     * it is labelled with the other user's name.
     */
    private String userProfileId;
    private String loggedUser;
    private String chatUserName;
    /**
     * Text of the message being sent. The send click sets it, sendChatMessage puts it in the
     * intent, and the success reply in onReceiveResult reads it again to draw the sent row.
     */
    private String textToSend;

    // The Handler that gets information back from the live chat thread
    Handler chatResponseHandler = new Handler() {

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		break;

	    case 1:

		ArrayList<ChatMessage> chatMsg = (ArrayList<ChatMessage>) msg.obj;

		// Each message of the batch gets a row, after one beep. An empty batch plays no beep and
		// adds no row.
		if (chatMsg.size() == 0) {
		    return;
		}

		Log.e(TAG, "\n\n\n^^^^^^^^^^^^^^^^^^^^^^^^^" + chatMsg.get(0).getMsg() + "\n\n\n");

		// Add audio alert before adding the msg
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this);
		// With no stored value, the audio preference defaults to on, so the beep plays unless the
		// user turned it off.
		boolean isAudioOn = prefs.getBoolean("audio", true);

		Log.d(TAG, "Audio On:" + isAudioOn);

		if (isAudioOn) {
		    CommonUtils.getInstance().playInMediaPlayer(ChatActivity.this, getString(R.string.beep_sound));
		}

		for (ChatMessage message : chatMsg) {
		    String chatSentUserName = loggedUser;

		    // A message from the other user's id is labelled with the name shown in the header;
		    // any other sender is labelled with loggedUser.
		    if (message.getFrom().equals(userProfileId)) {
			chatSentUserName = chat_user_name.getText().toString();
		    }
		    addTablerowAndTextView(chatSentUserName, message.getMsg(), message.getTime());
		}

		break;
	    }

	}

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.chat_view);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	sendChat = (ImageView) findViewById(R.id.imageView2);
	onlineImage = (ImageView) findViewById(R.id.imageView1);
	chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
	chatInput = (EditText) findViewById(R.id.chat_input);
	chat_user_name = (TextView) findViewById(R.id.chat_user_name);
	tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
	chatScrollView = (ScrollView) findViewById(R.id.scrollView1);
	whatIsNdaBtn = (Button) findViewById(R.id.what_is_nda);
	sendNdaBtn = (Button) findViewById(R.id.send_nda);
	date = new Date();

	// Must run before any row is drawn, because the history, live and sent rows are all labelled
	// with loggedUser.
	getLoggedUser();

	// ResultReceiver of the messages
	mReceiver = new TalveraResultReceiver(new Handler());
	// The receiver is built with a main-thread Handler and pointed at this activity's
	// onReceiveResult.
	mReceiver.setReceiver(this);

	Bundle bundle = getIntent().getExtras();

	// Without extras the bundle is null and the exception is swallowed. userProfileId and
	// chatUserName then stay null, the header name is not set, and isOnline stays false, so the
	// offline icon shows.
	try {
	    userProfileId = bundle.getString("userProfileId");
	    isOnline = bundle.getBoolean("isOnline");
	    chatUserName = bundle.getString("chatUserName");
	    chat_user_name.setText(chatUserName);
	} catch (Exception e) {
	}
	

	if (isOnline) {
	    onlineImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_online));
	} else {
	    onlineImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_offline));
	}

	// Load all messages between the current user and the other user
	if (TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn()) {
	    // History is requested only for a logged-in user. The spinner stays up until
	    // onReceiveResult dismisses it.
	    progressDialog = ProgressDialog.show(this.getParent(), "", getString(R.string.PleaseWait), true);

	    final Intent serviceIntent = new Intent(this, MessageService.class);
	    // onReceiveResult routes the reply by comparing response_action with this same string.
	    serviceIntent.setAction("messages.between.currentuser.anotheruser");
	    serviceIntent.putExtra("receiver", mReceiver);
	    serviceIntent.putExtra("userProfileId", userProfileId);
	    startService(serviceIntent);
	} else {
	    showLoginRequiredAlert(getString(R.string.authentication_requierd_msg_title), getString(R.string.authentication_requierd_msg));
	}

	sendNdaBtn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {

		// The send NDA button only shows a notice; nothing is sent.
		tempSendNdaAlert("Send NDA - BETA version",
			"During the beta trials, there will be no Non-Disclosure Agreement (NDA) available. When implemented, this will be an optional function available to all users to provide the first step in protecting your Intellectual Property (IP)");
	    }
	});

	whatIsNdaBtn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {

		// Uses the shared info_dialog layout, and only here is its read_nda_alert button made
		// visible, leading to showReadNdaAlert.
		final Dialog dialog = new Dialog(ChatActivity.this.getParent());

		dialog.setContentView(R.layout.info_dialog);
		dialog.setTitle("What is a NDA?");
		dialog.setCancelable(true);
		
		// set the custom dialog components - text, image and button
		
		TextView text = (TextView)dialog.findViewById(R.id.TextView01);
		text.setText(ChatActivity.this.getText(R.string.nda_text));
		ImageView image = (ImageView)dialog.findViewById(R.id.alertImage);
		image.setImageResource(R.drawable.info_icon);
		Button dialogButton = (Button)dialog.findViewById(R.id.Button01);
		Button read_nda_alert = (Button)dialog.findViewById(R.id.read_nda_alert);
		
		read_nda_alert.setVisibility(View.VISIBLE);
		dialogButton.setText("OK");
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// if button is clicked, close the custom dialog and show the NDA
		read_nda_alert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first so the Read NDA dialog is not stacked over this one.
				dialog.dismiss();
				showReadNdaAlert();

			}
		});
		dialog.show();
		
		
	    }
	});

	sendChat.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {

		// Hide softkeyboard
		hideSoftKeyBoard();

		// The field is set before the input is cleared, so the text is kept until the success
		// reply draws it. The hint stays until onReceiveResult clears it on success or error.
		textToSend = chatInput.getText().toString();
		chatInput.setText("");
		chatInput.setHint("Sending Message...");
		sendChatMessage(textToSend);
	    }
	});
    }
    
    /**
     * Shows a placeholder Read NDA dialog built from the same info_dialog layout, closed by its OK
     * button or by cancelling.
     */
    private void showReadNdaAlert() {
		final Dialog dialog = new Dialog(ChatActivity.this.getParent());

		dialog.setContentView(R.layout.info_dialog);
		dialog.setTitle("Read NDA");
		dialog.setCancelable(true);
		
		// set the custom dialog components - text, image and button
		
		TextView text = (TextView)dialog.findViewById(R.id.TextView01);
		text.setText("Beta version - NDA coming soon");
		ImageView image = (ImageView)dialog.findViewById(R.id.alertImage);
		image.setImageResource(R.drawable.info_icon);
		Button dialogButton = (Button)dialog.findViewById(R.id.Button01);
		
		dialogButton.setText("OK");
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Keeps one live thread at a time. onPause stops the thread and clears the field, so each
	// resume after a pause starts a new one.
	if (liveChatThread == null) {
	    Log.w(TAG, "*****************startLiveChatThread************");
	    liveChatThread = new LiveChatThread(this);
	    liveChatThread.startLiveChatThread();
	}
    }

    /**
     * Releases what onCreate and onResume set up: it undoes setReceiver(this), closes any open
     * spinner and interrupts a live thread still held. The field is cleared before the interrupt,
     * and any exception is ignored.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	mReceiver.setReceiver(null);
	if (progressDialog != null) {
	    progressDialog.dismiss();
	}
	try {
	    if (liveChatThread != null) {
		Thread tmpThread = liveChatThread;
		liveChatThread = null;
		tmpThread.interrupt();
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Opens the spinner and asks MessageService to send to userProfileId; the reply reaches
     * onReceiveResult under the same action string. The content in the intent is the textToSend
     * field, which the only caller also passes as message.
     */
    private void sendChatMessage(String message) {
	progressDialog = ProgressDialog.show(this.getParent(), "", getString(R.string.PleaseWait), true);

	// Call send chat message service
	final Intent serviceIntent = new Intent(this, MessageService.class);
	final String serviceAction = "messeage.sendmessage";
	serviceIntent.setAction(serviceAction);
	serviceIntent.putExtra("receiver", mReceiver);
	serviceIntent.putExtra("userProfileId", userProfileId);
	serviceIntent.putExtra("msgContent", textToSend);
	startService(serviceIntent);
    }

    /**
     * Sets loggedUser to "Me" whether or not a logged-in profile is stored. addTablerowAndTextView
     * matches that literal to lay a row out as the user's own.
     */
    private void getLoggedUser() {
	UserProfile userProfile = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUserProfile();

	if (userProfile != null) {
	    // Me
	    loggedUser = "Me";
	} else {
	    loggedUser = "Me";
	}

    }

    /**
     * Hides the keyboard for the window holding chatLayout; called after a send and on pause.
     */
    protected void hideSoftKeyBoard() {

	final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(chatLayout.getWindowToken(), 0);

    }

    @Override
    protected void onPause() {
	Log.w(TAG, "onPause");
	super.onPause();

	if (liveChatThread != null) {
	    liveChatThread.stopLiveChatThread();
	}

	liveChatThread = null;
	hideSoftKeyBoard();

    }

    /**
     * Inserts one message row at the next chatIndex and scrolls to it. A sender of exactly "Me"
     * gets a right-aligned message, "Me : " in chat_name_2 and the time in chatName. Any other
     * sender has the two swapped: its name goes in chatName and the time in chat_name_2. A numeric
     * timeStamp is read as seconds and formatted; other text, such as "Null" or an already
     * formatted send time, is shown unchanged.
     */
    private void addTablerowAndTextView(String user, String message, String timeStamp) {

	chatIndex++;
	final LayoutInflater inflater = getLayoutInflater();
	final View rowView = inflater.inflate(R.layout.chat_message_item_view, null);
	final TableRow tableRow = (TableRow) rowView.findViewById(R.id.tablerow);
	final TextView otherName = (TextView) rowView.findViewById(R.id.chatName);
	final TextView meName = (TextView) rowView.findViewById(R.id.chat_name_2);
	final TextView chatMessage = (TextView) rowView.findViewById(R.id.chatMessage);

	if (user.compareTo("Me") == 0) {

	    meName.setVisibility(View.VISIBLE);
	    Log.e(TAG, "------------------------------" + timeStamp);
	    try {
			// For example, "90" becomes 90000 ms, a minute and a half after the epoch, formatted
			// in the device time zone.
			otherName.setText(formatDate(Long.parseLong(timeStamp)));
	    } catch (NumberFormatException e) {
	    	otherName.setText(timeStamp);
		}

	    chatMessage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    meName.setText("Me : ");
	} else {
		try {
		meName.setText(formatDate(Long.parseLong(timeStamp)));
	    } catch (NumberFormatException e) {
	    	meName.setText(timeStamp);
		}
	    otherName.setVisibility(View.VISIBLE);
	    otherName.setText(user);
	}

	chatMessage.setText(message);
	tableLayout.addView(tableRow, chatIndex);
	// The scroll is posted so it runs after the current work, once the new row is in the layout,
	// and the bottom it scrolls to then includes that row.
	chatScrollView.post(new Runnable() {

	    @Override
	    public void run() {
		chatScrollView.fullScroll(View.FOCUS_DOWN);

	    }
	});

    }

    /**
     * The OK handler does nothing itself; AlertDialog closes the dialog after any of its buttons
     * is clicked.
     */
    private void showAlert(final String title, final String message) {
	final AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent()).create();
	invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
	invalidAlert.setTitle(title);
	invalidAlert.setMessage(message);
	invalidAlert.setButton(getString(R.string.positiveButtonText_OK), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

		return;
	    }
	});
	invalidAlert.show();
    }

    private void showSendNdaAlert() {
	final AlertDialog ndaAlert = new AlertDialog.Builder(this.getParent()).create();
	ndaAlert.setIcon(android.R.drawable.ic_dialog_info);
	ndaAlert.setTitle("Send NDA - confirm");
	ndaAlert.setMessage("Please confirm that you agree to all terms and conditions of co-founda NDA service");
	ndaAlert.setButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

		return;
	    }
	});

	ndaAlert.setButton2(getString(R.string.button_send), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

		return;
	    }
	});

	ndaAlert.show();

    }

    /**
     * Handles MessageService replies: 0 is logged as running, 1 is a success routed by
     * response_action, and 2 is an error shown with the bundle's message. The spinner is dismissed
     * on every call, even for code 0.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
	if (progressDialog != null) {
	    progressDialog.dismiss();
	}

	String response_action;
	switch (resultCode) {
	case 0:
	    Log.d(TAG, "Running");
	    break;
	case 1:
	    Log.d(TAG, "SUCESS");
	    response_action = resultData.getString("response_action");

	    Log.e(TAG, "SUCESS:" + response_action);

	    if ("messages.between.currentuser.anotheruser".equals(response_action)) {

		final ArrayList<ChatMessage> chatMsgList = resultData.getParcelableArrayList("chatMsgList");

		// A null or empty history draws nothing. Otherwise the list is logged, sorted by time and
		// drawn in that order.
		if (chatMsgList != null && !chatMsgList.isEmpty()) {
		    for (final ChatMessage chatMessage : chatMsgList) {
			Log.e(TAG, "From:" + chatMessage.getFrom());
			Log.e(TAG, "To:" + chatMessage.getTo());
			Log.e(TAG, "Msg:" + chatMessage.getMsg());
			Log.e(TAG, "Type:" + chatMessage.getType());
			Log.e(TAG, "Time---------------:" + chatMessage.getTime());
		    }

		    // Show the messages ordered by their time. Messages of the same time keep the order they
		    // came in, and one without a time comes last.
		    Collections.sort(chatMsgList, new Comparator<ChatMessage>() {
			public int compare(ChatMessage first, ChatMessage second) {
			    return String.valueOf(first.getTime()).compareTo(String.valueOf(second.getTime()));
			}
		    });

		    for (final ChatMessage sortedMessage : chatMsgList) {
			String chatSentUserName = loggedUser;
			if (sortedMessage.getFrom().equals(userProfileId)) {
			    chatSentUserName = chat_user_name.getText().toString();
			}
			// A message with no time is drawn with the text "Null", which addTablerowAndTextView
			// cannot parse as a number and shows as it is.
			if (sortedMessage.getTime() != null) {
			    addTablerowAndTextView(chatSentUserName, sortedMessage.getMsg(), sortedMessage.getTime());
			} else {
			    addTablerowAndTextView(chatSentUserName, sortedMessage.getMsg(), "Null");
			}
		    }

		}

	    } else if ("messages.sent.to.current.user".equals(response_action)) {

		// Messages sent to the current user are only logged; no row is drawn for them.
		final ArrayList<ChatMessage> chatMsgList = resultData.getParcelableArrayList("chatMsgList");

		if (chatMsgList != null && !chatMsgList.isEmpty()) {
		    for (final ChatMessage chatMessage : chatMsgList) {
			Log.e(TAG, "From:" + chatMessage.getFrom());
			Log.e(TAG, "To:" + chatMessage.getTo());
			Log.e(TAG, "Msg:" + chatMessage.getMsg());
			Log.e(TAG, "Type:" + chatMessage.getType());
		    }

		}

	    } else if ("messeage.sendmessage".equals(response_action)) {
		chatInput.setHint("");
		// The local time is already formatted text. addTablerowAndTextView cannot parse it as a
		// number, so it shows this text unchanged as the row's time.
		final String currentTime = formatDate("dd MMM yy hh:mm:ss a", new Date());
		addTablerowAndTextView(loggedUser, textToSend, currentTime);

	    }

	    break;
	case 2:
	    Log.d(TAG, "ERROR");
	    // Clears the sending hint; the text already cleared from the input is not put back.
	    chatInput.setHint("");
	    showAlert(getString(R.string.Error), resultData.getString("message"));
	    break;

	}

    }

    /**
     * Hands out the main-thread handler that takes message batches (code 1, list in obj).
     */
    public Handler getChatResponseHandler() {
	return chatResponseHandler;
    }

    /**
     * Shows a notice with one OK button. Its key listener consumes a non-repeated press of search,
     * back or menu, and a long-pressed menu, so those keys do not cancel the dialog.
     */
    private void tempSendNdaAlert(String title, String message) {

	final AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent()).create();
	invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
	invalidAlert.setTitle(title);
	invalidAlert.setMessage(message);
	invalidAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
		    return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		    return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
		    return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
		    return true;
		}
		return false;
	    }
	});
	invalidAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		return;
	    }
	});

	invalidAlert.show();

    }

    

    /**
     * Treats timeStamp as seconds since the epoch and multiplies it by 1000 for Date's
     * milliseconds. It formats the result with the row pattern: two-digit day, short month name,
     * two-digit year and 12-hour time with an AM/PM marker.
     */
    private String formatDate(long timeStamp) {
	Date date = new Date(timeStamp);
	System.out.println("-------------------" + date);
	Date d = new Date(timeStamp * 1000);
	String formattedDate = formatDate("dd MMM yy hh:mm:ss a", d);

	return formattedDate;

    }

    /**
     * Throws ParseException when the text does not match the pattern. A new SimpleDateFormat is
     * made on each call, so no formatter is shared between calls.
     */
    public Date formatDate(String formatpattern, String date) throws ParseException {

	final SimpleDateFormat formatter = new SimpleDateFormat(formatpattern);
	return formatter.parse(date);
    }

    /**
     * Formats with a new SimpleDateFormat in the default locale and time zone.
     */
    public String formatDate(String formatpattern, Date date) {

	final SimpleDateFormat formatter = new SimpleDateFormat(formatpattern);
	return formatter.format(date);
    }

    /**
     * Shown instead of loading history for a logged-out user, with the same key swallowing as
     * tempSendNdaAlert. Continue opens LoginActivity through MessageActivityGroup, passing the
     * chat's userProfileId and chatUserName plus the redirectTabId and showChatActivity extras.
     */
    private void showLoginRequiredAlert(String title, String message) {
	final AlertDialog invalidAlert = new AlertDialog.Builder(this.getParent()).create();
	invalidAlert.setIcon(android.R.drawable.ic_dialog_info);
	invalidAlert.setTitle(title);
	invalidAlert.setMessage(message);
	invalidAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
		    return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		    return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
		    return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
		    return true;
		}
		return false;
	    }
	});
	invalidAlert.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

		// Start Login Activity
		Intent loginIntent = new Intent(ChatActivity.this, LoginActivity.class);
		loginIntent.putExtra("userProfileId", userProfileId);
		loginIntent.putExtra("redirectTabId", 3);
		loginIntent.putExtra("showChatActivity", true);
		loginIntent.putExtra("chatUserName", chatUserName);

		MessageActivityGroup.messageActivityGroup.startChildActivity("loginActivity", loginIntent);
	    }
	});

	invalidAlert.show();

    }

}
