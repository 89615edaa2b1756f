/*
 * Forwards each result that this ResultReceiver gets to the Receiver most recently passed to
 * setReceiver, on the thread of the Handler given to the constructor.
 */
package com.talvera;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries a service's result back to the screen that started it.
 */
public class TalveraResultReceiver extends ResultReceiver {

	private Receiver mReceiver;

	public TalveraResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A result that arrives before setReceiver is called, or after it is set to null, is
		// dropped rather than kept for later.
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
