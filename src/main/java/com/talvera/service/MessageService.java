/*
 * Runs chat HTTP requests on the IntentService worker thread and reports each outcome to a
 * ResultReceiver passed in the intent. onHandleIntent picks one of four actions by the intent's
 * action string and builds a URL. It then calls getData for the GET requests that return chat
 * message lists, or putData for the form-encoded PUT that sends a message. Both helpers attach the
 * logged-in user's authorization token when there is one, and turn transport and parse failures
 * into TalveraException, which each branch catches and reports as result code 2. Every reply
 * bundle carries the action under "response_action" so one receiver can tell replies apart, and
 * code 1 means success.
 */
package com.talvera.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.talvera.TalveraApplicationContext;
import com.talvera.dto.ChatMessage;
import com.talvera.dto.User;
import com.talvera.exception.TalveraException;
import com.talvera.server.response.TalveraChatServerResponse;
import com.talvera.utils.HttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MessageService extends IntentService {
			
	//class name	
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Reassigned at the start of each intent; IntentService handles intents one at a time, so each
	 * branch answers the receiver of the intent it is handling.
	 */
	private ResultReceiver receiver = null;
	
	/**
	 * Android creates the service through this no-argument constructor; the string names the
	 * worker thread.
	 */
	public MessageService() {
		super("MessageService");
	}

	public MessageService(String name) {
		super(name);		
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		// The caller must put a ResultReceiver under "receiver", since every branch calls send on
		// it; an action that matches no branch sends nothing at all.
		receiver = intent.getParcelableExtra("receiver");
		Bundle outputData = new Bundle();
		Bundle extras = intent.getExtras();// intent parameters
		// Set before any branch runs, so success and failure bundles both echo the action.
		outputData.putString("response_action", intent.getAction());
		Log.d(TAG,"Action: "+intent.getAction());
		
		if ("message.currentuser.history".equals(intent.getAction())) {
			try {
    			// Fixed paging to the first 20 conversations, so the URL ends in
    			// /conversations/0/20.
    			int offset=0;
    			int limit=20;
    			
    			String url = "https://api.chatservice.example/chat/conversations/"+offset+"/"+limit;
    			String loggedUserId     =   TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();
    			Log.i(TAG,"loggedUserId present:"+(loggedUserId != null));
    			ArrayList<ChatMessage> chatMsgList = getData(url, loggedUserId);
				// getData returns null for an empty object, a non-object body or a missing entity,
				// so all of these end here as code 2 with the no-history message.
				if(chatMsgList !=null && !chatMsgList.isEmpty()){
					outputData.putString("results", "success");
					outputData.putString("message", "success");
					Log.d(TAG, "CURRENT_USER_MESSAGE_HISTORY SIZE: "+chatMsgList.size());
					outputData.putParcelableArrayList("chatMsgList", chatMsgList);					
					receiver.send(1, outputData);
					
				}else{								
					outputData.putString("results", "failed");
					outputData.putString("message", "You have no message history to show");
					receiver.send(2, outputData);
				}
				
			} catch (TalveraException e) {	
				// On an exception only "message" is added, so this bundle has no "results" key,
				// unlike the other failure paths.
				outputData.putString("message", e.getErrorMessage());
				receiver.send(2, outputData);
			}

		}else if("messeage.sendmessage".equals(intent.getAction())){
						
			// extras must be non-null here because both values are read from it directly; the
			// profile id becomes the last path segment of the PUT URL.
			String userProfileId = extras.getString("userProfileId");
			String msg = extras.getString("msgContent");
			Log.d(TAG, "msg: "+ msg);
			String url = "https://api.chatservice.example/chat/"+ userProfileId;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// defines a request parameter that contains a variable with the given name and specified value. 
				nameValuePairs.add(new BasicNameValuePair("msg", msg));
				// msgType is sent as "1" with every message from this branch.
				nameValuePairs.add(new BasicNameValuePair("msgType", "1"));
				Log.d(TAG, "url: " + url);
				String loggedUserId = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();
				TalveraChatServerResponse serverResponse = putData(url, loggedUserId,nameValuePairs);
				// putData returns null when the response has no entity or its JSON is neither an
				// object nor an array.
				if(serverResponse == null){
					outputData.putString("results", "failed");
					outputData.putString("message","Error Occured while sending the message.");
					receiver.send(2, outputData);
				}else if(serverResponse.getCode()!=null && serverResponse.getCode().intValue() == 500){		
					outputData.putString("results", "failed");
					outputData.putString("message", serverResponse.getMessage());
					Log.i(TAG,"Send Msg Service.Error="+serverResponse.getMessage());
					receiver.send(2, outputData);
				}else{
					Log.d(TAG, "serverResponse.getId()): "+serverResponse.getId());
					// A response without an id is treated as not sent, whatever else it carries.
					if(serverResponse.getId() != null){		
				
						outputData.putString("results", "success");
						outputData.putString("message", "Message Send Successfully");					
						receiver.send(1, outputData);
					}else{
						outputData.putString("results", "failed");
						outputData.putString("message","Error Occured while sending the message.");
						receiver.send(2, outputData);
					}
				}
			} catch (TalveraException e) {	
				outputData.putString("message", e.getErrorMessage());
				receiver.send(2, outputData);
			}
		}else if("messages.between.currentuser.anotheruser".equals(intent.getAction())) {
			try {
				
			int offset=0;
			int limit=20;
			
			String userProfileId = extras.getString("userProfileId");
			Log.i(TAG,"userProfileId:"+userProfileId);
			
			// For profile id p this reads .../chat/history/p/0/20, the first 20 messages exchanged
			// with that user.
			String url = "https://api.chatservice.example/chat/history/"+userProfileId+"/"+offset+"/"+limit;
			String loggedUserId = TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();
			Log.i(TAG,"loggedUserId present:"+(loggedUserId != null));
			ArrayList<ChatMessage> chatMsgList = getData(url, loggedUserId);
			if(chatMsgList !=null && !chatMsgList.isEmpty()){
				outputData.putString("results", "success");
				outputData.putString("message", "success");
				Log.d(TAG, "MessageList: "+chatMsgList.size());
				outputData.putParcelableArrayList("chatMsgList", chatMsgList);					
				receiver.send(1, outputData);
				
			}else{								
				outputData.putString("results", "failed");
				outputData.putString("message", "You have no message history to show");
				receiver.send(2, outputData);
			}
			
		}catch (TalveraException e) {	
			outputData.putString("message", e.getErrorMessage());
			receiver.send(2, outputData);
		}
			
		} else if("messages.sent.to.current.user".equals(intent.getAction())){
			
				try {
	    			// Same endpoint and reply codes as the other list branches, but with no paging
	    			// segments in the URL.
	    			String url = "https://api.chatservice.example/chat";
	    			String loggedUserId     =   TalveraApplicationContext.getTalveraApplicationContext().getLoggedUser_Authorization_token();
	    			Log.i(TAG,"loggedUserId present:"+(loggedUserId != null));
	    			ArrayList<ChatMessage> chatMsgList = getData(url, loggedUserId);
					if(chatMsgList !=null && !chatMsgList.isEmpty()){
						outputData.putString("results", "success");
						outputData.putString("message", "success");
						Log.d(TAG, "MessageList: "+chatMsgList.size());
						outputData.putParcelableArrayList("chatMsgList", chatMsgList);					
						receiver.send(1, outputData);
						
					}else{								
						outputData.putString("results", "failed");
						outputData.putString("message", "You have no message history to show");
						receiver.send(2, outputData);
					}
					
				}catch (TalveraException e) {	
					outputData.putString("message", e.getErrorMessage());
					receiver.send(2, outputData);
				}
	
		}
				
	}
	
	
	/**
	 * Returns the parsed object for an object body, an empty response for an array body, and null
	 * for no entity or any other JSON. A body that is not JSON becomes code 106.
	 */
	private TalveraChatServerResponse putData(String url, String loggedUserId,  List<NameValuePair> nameValuePairs) {
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		Log.d(TAG, "url: " + url);

		TalveraChatServerResponse response = null;
		HttpResponse httpResponse;
		HttpPut request;

		try {

			// setup a request
			request = new HttpPut(url);
			// The body is form-encoded, so this content type has to match the UrlEncodedFormEntity
			// set below.
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			request.setHeader("Accept", "JSON");
			if(loggedUserId!=null){
				request.setHeader("X-Authorization-Token", loggedUserId);
			}
			
			// if name value pairs are present, send them as the form-encoded request body
			if (!nameValuePairs.isEmpty()) {
				// With an empty list no body is sent; the entity constructor can throw
				// UnsupportedEncodingException, an IOException, which becomes code 102.
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			}

			// execute the request
			httpResponse = httpclient.execute(request);

			// get the response entity
			HttpEntity resEntity = httpResponse.getEntity();
		
			// If the response is a Json object, convert it into a POJO
			if (resEntity != null) {

				// Extract the response in String variable
				String resp = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", resp);

				Gson gson = new GsonBuilder().create();
				JsonParser parser = new JsonParser();
			    // The body is parsed separately for each check, so an array body is parsed twice
			    // and then read again by Gson.
			    if(parser.parse(resp).isJsonObject()){
			    	response = gson.fromJson(resp, TalveraChatServerResponse.class);
	
			    }else if(parser.parse(resp).isJsonArray()){
			    	// An array body is read as a list of maps from key to User only to log its
			    	// length; the caller gets a new, empty response object instead of that data.
			    	Type listType = new TypeToken<ArrayList<Map<String, User>>>(){}.getType();
			        ArrayList<Map<String, User>> searchResultList = new Gson().fromJson(resp, listType);
			        Log.i("Search RESPONSE", "searchResultList.size()"+searchResultList.size());
			        response = new TalveraChatServerResponse();
			    }
				// return the response
				return response;
			
			}else{
				
				return null;
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException must be caught before IOException because it is a subclass;
			// with the order reversed this would not compile.
			e.printStackTrace();
			throw new TalveraException(
					100,
					"Error Occurred while processing the request");
		} catch (IllegalArgumentException e) {
			// Raised, for example, when the URL string is not a valid URI, such as a profile id
			// containing a space.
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
			// EntityUtils.toString throws this when the entity's header cannot be parsed.
			e.printStackTrace();
			throw new TalveraException(
					103,
					"Error connecting to remote server");
		}catch (JsonParseException e) {
			// Malformed JSON from JsonParser or Gson lands here as code 106; callers see only the
			// code and message.
			e.printStackTrace();
			throw new TalveraException(
					106,
					"Error Occurred while processing the request");
		}
		
	}




	/**
	 * Fetches a chat list by GET: a JSON object body is read as a map from key to ChatMessage, and
	 * each message is stamped with its key as the sender profile id. For example {"42": {...}}
	 * yields one message whose sender profile id is "42". Unlike the LiveChatThread version, an
	 * empty object returns null rather than an empty list, so callers see no messages and no
	 * usable body the same way.
	 */
	private ArrayList<ChatMessage> getData(String url,
			String loggedUserId) {
		HttpClient httpclient = HttpClientFactory.getThreadSafeClient();

		Log.d(TAG, "url: " + url);

		HttpResponse httpResponse;
		HttpGet request;

		try {

			// setup a request
			request = new HttpGet(url);
			// The token header is left off when the token is null, so the request then goes out
			// unauthenticated.
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Accept", "JSON");
			if(loggedUserId!=null){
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
			    
			    if(parser.parse(resp).isJsonObject()){
			    	// get the Json string from the server and convert into map of ChatMessage objects using Gson
					Type mapType = new TypeToken<Map<String, ChatMessage>>(){}.getType();
			        Map<String, ChatMessage> chatMessageMap = new Gson().fromJson(resp, mapType);
			        //put the mapped objects into the list, keyed by sender profile id
			        Log.i("RESPONSE", "ChatMessage size: "+chatMessageMap.size());
			        
			        ArrayList<ChatMessage> chatList = new ArrayList<ChatMessage>();
			        // Gson gives a non-null map for an object body, so an empty object such as {}
			        // skips the loop and falls through to return null.
			        if(chatMessageMap!=null && !chatMessageMap.isEmpty()){
			        	for(Map.Entry<String, ChatMessage> entry : chatMessageMap.entrySet()){
			        		ChatMessage cMsg = entry.getValue();
			        		// Overwrites any sender id Gson filled in with the map key, changing
			        		// the object Gson just built.
			        		cMsg.setSenderUserProfileId(entry.getKey());
			        		chatList.add(cMsg);
			        	}
			        	// Logs the list itself through its toString, not its size.
			        	Log.i("Chat RESPONSE", "chatHistoryResultList.size()"+chatList);					
						return chatList;
			        }
			 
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


	@Override
	public void onDestroy(){	
		// IntentService stops itself once its queue is empty, so this log marks the end of a run
		// of intents.
		super.onDestroy();
		Log.e(TAG, "SERVICE DESTROY");		
	}
	
}
