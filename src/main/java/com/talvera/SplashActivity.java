/*
 * Shows a full-screen portrait splash image, then opens TalveraTabViewActivity after about five
 * seconds, or sooner once the screen is touched. A background thread polls the shared _active
 * flag, which onTouchEvent clears on touch-down, and any "messageHistory" extra is passed on to
 * the tab activity.
 */
package com.talvera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Class for splash screen activity.
 */
public class SplashActivity extends Activity {
	private String messageHistory;
	protected boolean _active = true;
	protected int _splashTime = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView iv = new ImageView(getApplicationContext());
		iv.setImageResource(R.drawable.splash);
		setContentView(iv);

		Bundle extras = getIntent().getExtras();

		try {
			// When the intent has no extras, extras is null and the exception sets this to null.
			messageHistory = extras.getString("messageHistory");
		} catch (Exception e) {
			messageHistory = null;
		}

		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Sleeps in 100 ms steps, so 5000 ms takes 50 steps; a touch ends the wait
					// within one step.
					while (_active && waited < _splashTime) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Sits in finally, so an interrupt still finishes the splash and opens the tab
					// screen.
					finish();

					if (messageHistory != null) {
						Intent mainMenuIntent = new Intent(SplashActivity.this,
								TalveraTabViewActivity.class);
						mainMenuIntent.putExtra("messageHistory", messageHistory);
						startActivity(mainMenuIntent);
					} else {
						Intent mainMenuIntent = new Intent(SplashActivity.this,
								TalveraTabViewActivity.class);
						startActivity(mainMenuIntent);
					}
				}
			}
		};
		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
}
