package com.nhn.android.naverlogin.connection;

import android.content.Context;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.proguard.LoginRequestBase;

/**
 * Requests of the OAuth sign-in; they block until the reply is read (call them off the UI
 * thread) and keep the cookies the server sets.
 */
public class OAuthLoginConnection {
	public static ResponseData request(Context context, String url, String cookie, String userAgent) {
		return requestWithHeader(context, url, cookie, userAgent, null);
	}

	public static ResponseData requestWithHeader(Context context, String url, String cookie, String userAgent, String authHeader) {
		return LoginRequestBase.execute(context, url, cookie, userAgent, authHeader, null, true);
	}
}
