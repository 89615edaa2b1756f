package com.talvera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;

import com.talvera.TalveraApplicationContext;
import com.talvera.server.response.TalveraBaseServerResponse;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers shared by the screens and services: server errors, profile pictures, connectivity and
 * sounds.
 */
public class CommonUtils {

    private static final String IMAGE_BASE_URL = "http://api.partner-network.example/images/";
    private static CommonUtils instance;
    /**
     * The last picture asked for each view; a recycled list row shows only its latest one.
     */
    private final Map<ImageView, String> requestedImages = new WeakHashMap<ImageView, String>();

    public static synchronized CommonUtils getInstance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    /**
     * An error answer carries a top-level code and message; for any other answer the code of the
     * returned response is null.
     */
    public TalveraBaseServerResponse isServerResponseError(JSONObject json) {
        TalveraBaseServerResponse response = new TalveraBaseServerResponse();
        if (json.has("code")) {
            response.setCode(json.optInt("code"));
            response.setMessage(json.optString("message", null));
        }
        return response;
    }

    /**
     * The address of a profile picture from the file name the server gives.
     */
    public String getImageFullUrl(String photo) {
        if (photo == null) {
            return null;
        }
        return IMAGE_BASE_URL + photo;
    }

    /**
     * Loads the picture off the main thread and shows it in the view.
     */
    public void displayImage(Context context, final String url, final ImageView imageView) {
        synchronized (requestedImages) {
            requestedImages.put(imageView, url);
        }
        if (url == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpEntity entity = HttpClientFactory.getThreadSafeClient().execute(new HttpGet(url)).getEntity();
                    byte[] data = EntityUtils.toByteArray(entity);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    imageView.post(new Runnable() {
                        public void run() {
                            synchronized (requestedImages) {
                                if (bitmap != null && url.equals(requestedImages.get(imageView))) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public boolean isConnectionAvailable() {
        return isInternetAviable(TalveraApplicationContext.getTalveraApplicationContext());
    }

    public boolean isInternetAviable(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            return info != null && info.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Plays the sound at the given address once.
     */
    public void playInMediaPlayer(Context context, String sound) {
        MediaPlayer player = MediaPlayer.create(context, Uri.parse(sound));
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
