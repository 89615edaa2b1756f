/*
 * Opens the camera on each resume and releases it on each pause, showing its preview on a
 * full-screen SurfaceView. The first touch takes a single JPEG picture. The picture is written to
 * external storage, and then the screen finishes. The saved file's path is left in a static field
 * of MoreActivityGroup, which the profile screens read after this screen closes.
 */
package com.talvera.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talvera.MoreActivityGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera's preview; a touch takes the picture, saves it and hands its path to the
 * profile editor through MoreActivityGroup.selectedImagePath.
 */
public class CameraPreview extends Activity implements SurfaceHolder.Callback {

	private final String TAG = getClass().getSimpleName();
	private Camera camera;
	/**
	 * Set on the first accepted touch and never cleared, so later touches cannot start a second
	 * takePicture before the screen finishes.
	 */
	private boolean taking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopened on every resume because onPause releases it; surfaceCreated starts the preview
		// on this camera, so it has to be open by then.
		camera = Camera.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Releasing frees the camera for other apps. Nulling it makes onTouchEvent ignore
			// touches while paused.
			camera.release();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && camera != null && !taking) {
			taking = true;
			camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera camera) {
					savePicture(data);
				}
			});
		}
		// Consumes every touch, including those ignored while a picture is already being taken.
		return true;
	}

	private void savePicture(byte[] data) {
		// The name carries the current time in milliseconds, as in talvera_<millis>.jpg, so each
		// picture gets its own file.
		File file = new File(Environment.getExternalStorageDirectory(), "talvera_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			// Set only after the write succeeds; on an IOException the previous path stays as it
			// was.
			MoreActivityGroup.selectedImagePath = file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "picture not saved", e);
		}
		// Runs after success and failure alike, so a failed save still returns to the previous
		// screen.
		finish();
	}
}
