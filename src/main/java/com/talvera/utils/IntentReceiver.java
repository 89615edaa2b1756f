package com.talvera.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvera.SplashActivity;
import com.urbanairship.push.PushManager;

/**
 * Receives the app's pushes. Opening a chat push starts the app with the message history it
 * carries, so that the chat with its sender opens.
 */
public class IntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent launch = new Intent(context, SplashActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("messageHistory", intent.getStringExtra("messageHistory"));
            context.startActivity(launch);
        }
    }
}
