package com.talvera.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.talvera.ChatActivity;
import com.talvera.TalveraApplicationContext;
import com.talvera.dto.ChatMessage;
import com.talvera.exception.TalveraException;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Polls the chat endpoint in a loop and reports each round to the activity's handler: what=1
 * carries the message list as obj, and what=0 means nothing was fetched.
 */
public class LiveChatThread extends Thread{
	
	private static String TAG = LiveChatThread.class.getSimpleName();	
	
	/**
	 * Static, so every instance shares the activity passed to the most recent constructor call.
	 */
	private static ChatActivity activity;
	private boolean isReachableActive = true;
	
	public LiveChatThread(ChatActivity activity){
		this.activity = activity;
	}
	
	public boolean isReachableActive() {
		return isReachableActive;
	}
		
	// Polls the server for new messages once a second while active
	@Override
	public void run() {
		// The flag is checked once per round, so after stopLiveChatThread the current fetch and
		// sleep still finish before the loop ends.
		while (isReachableActive) {
			
			ArrayList<ChatMessage> liveMsgChatList = checkForNewMessages(); 

			if(liveMsgChatList !=null){		
				Message message = activity.getChatResponseHandler().obtainMessage(1, liveMsgChatList);
				activity.getChatResponseHandler().sendMessage(message);
			}else{
				// This covers being offline, a state other than CONNECTED, an unusable body, and
				// any exception.
				activity.getChatResponseHandler().sendEmptyMessage(0);
			}
			
			// SystemClock.sleep is not cut short by interrupt(), so a stop can take up to one more
			// second.
			SystemClock.sleep(1000);				
		}
	}

	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException; a
	 * new instance is needed to poll again.
	 */
	public void startLiveChatThread() {
		isReachableActive = true;
		Log.d(TAG, "*****************startLiveChatThread************");
		start();
	}
	

	public void stopLiveChatThread() {
		isReachableActive = false;
		interrupt();

	}

	/**
	 * Returns null rather than throwing, because both catch blocks absorb everything, including
	 * TalveraException from getData. An empty JSON object yields an empty list, which run still
	 * sends as what=1.
	 */
	public  ArrayList<ChatMessage> checkForNewMessages() {
		try {
			Log.d(TAG, "*****************checkForNewMessages************");
			ConnectivityManager conMgr =  (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo(); 
            if(activeNetworkInfo!=null){
            	// Only the exact state name CONNECTED goes on; CONNECTING and the rest return
            	// null.
            	if(activeNetworkInfo.getState().toString().equals("CONNECTED")){
            		
            		try {
            			String url = "https://api.chatservice.example/chat";
            			String loggedUserId     =   TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();
            			Log.i(TAG,"loggedUserId present:"+(loggedUserId != null));
            			ArrayList<ChatMessage> chatMsgList = getData(url, loggedUserId);
            			if(chatMsgList !=null && !chatMsgList.isEmpty()){
            				Log.d(TAG, "MessageList: "+chatMsgList.size());
            			}else{								
            				Log.d(TAG, "You have no message history to show");
            			}
            			return chatMsgList;
                	
            		}catch (Exception e) {
    					e.printStackTrace();
    					return null;
    				}
            	}
            		
            }
            
		} catch (Exception e) {
			
		}
		
		return null;
	}

	private ArrayList<ChatMessage> getData(String url,
			String loggedUserId) {
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		Log.d(TAG, "url: " + url);

		HttpResponse httpResponse;
		HttpGet request;

		try {

			// setup a request
			request = new HttpGet(url);
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Accept", "JSON");
			if(loggedUserId!=null){
				// Without a token, the request goes out with no auth header at all.
				request.setHeader("X-Authorization-Token", loggedUserId);
			}

			// execute the request
			httpResponse = httpclient.execute(request);

			// get the response entity
			HttpEntity resEntity = httpResponse.getEntity();
		
			// If the response is a Json object, convert it into ChatMessage objects
			if (resEntity != null) {

				// Extract the response in String variable
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);
	
			
			    JsonParser parser = new JsonParser();
			    
			    // Only a top-level object is mapped. An array or primitive gives null, and
			    // malformed text throws JsonParseException, which becomes code 106.
			    if(parser.parse(resp).isJsonObject()){
			    	// get the Json string from the server and convert into map of ChatMessage objects using Gson
					Type mapType = new TypeToken<Map<String, ChatMessage>>(){}.getType();
			        // The map keys are dropped here; the MessageService version copies each key
			        // into the message's sender id.
			        Map<String, ChatMessage> chatMessageMap = new Gson().fromJson(resp, mapType);
			        //put the mapped objects into the list
			        Log.i("RESPONSE", "ChatMessage size: "+chatMessageMap.size());
			        ArrayList<ChatMessage> chatList = new ArrayList<ChatMessage>(chatMessageMap.values());

			        return chatList;
			 
			    }
				
			}
			return null;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new TalveraException(
					100,
					"Error Occurred while processing the request");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new TalveraException(
					101,
					"Invalid user inputs");
		} catch (IOException e) {
			e.printStackTrace();
			throw new TalveraException(
					102,
					"Error connecting to remote server");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					103,
					"Error connecting to remote server");
		}catch (JsonParseException e) {
			e.printStackTrace();
			throw new TalveraException(
					106,
					"Error Occurred while processing the request");		
		}
		
	}

}
