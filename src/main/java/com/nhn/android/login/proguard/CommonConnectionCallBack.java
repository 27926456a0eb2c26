package com.nhn.android.login.proguard;

import com.nhn.android.login.data.ResponseData;

/**
 * Told about one request to the sign-in server: when it starts, its reply, or the exception that
 * stopped it. Every step is optional.
 */
public class CommonConnectionCallBack {
	public void onRequestStart() {
	}

	public void onResult(ResponseData responseData) {
	}

	public void onExceptionOccured(Exception e) {
	}
}
