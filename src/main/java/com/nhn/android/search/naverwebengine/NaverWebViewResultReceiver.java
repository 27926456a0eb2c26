/*
 * Wraps ResultReceiver so a result from the update service is forwarded to a settable listener, on
 * the thread of the Handler given to the constructor.
 */
package com.nhn.android.search.naverwebengine;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class NaverWebViewResultReceiver extends ResultReceiver {
	private ResultListener listener;

	public NaverWebViewResultReceiver(Handler handler) {
		super(handler);
	}

	public interface ResultListener {
		public void onResult(int resultCode, Bundle resultData);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Results that arrive with no listener set are dropped.
		if (listener != null) {
			listener.onResult(resultCode, resultData);
		}
	}
}
