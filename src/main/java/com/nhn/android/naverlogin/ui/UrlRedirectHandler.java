package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.LoginParams;

/**
 * Reads where the sign-in server sends the OAuth 2.0 sign-in next.
 */
public class UrlRedirectHandler {

	/**
	 * The server sends the user to its login form when the id's token was not accepted.
	 */
	public static boolean isInvalidTokenUrl(Context context, String currentUrl, String url, LoginParams loginParams) {
		return url != null && (url.contains("/nidlogin.login") || url.contains("/login/noauth/login"));
	}

	/**
	 * A redirect to the client's callback URL ends the sign-in: its code, state and error are
	 * returned to the client as the activity result (RESULT_OK). Returns whether the URL was the
	 * callback.
	 */
	public static boolean handleRedirectUrl(Context context, String currentUrl, String url, LoginParams loginParams) {
		if (url == null || loginParams == null || TextUtils.isEmpty(loginParams.getCallbackUrl())
				|| !url.startsWith(loginParams.getCallbackUrl())) {
			return false;
		}
		Uri uri = Uri.parse(url);
		Intent data = new Intent();
		data.putExtra("oauth_code", uri.getQueryParameter("code"));
		data.putExtra("oauth_state", uri.getQueryParameter("state"));
		data.putExtra("oauth_error_code", uri.getQueryParameter("error"));
		data.putExtra("oauth_error_desc", uri.getQueryParameter("error_description"));
		if (context instanceof Activity) {
			((Activity) context).setResult(Activity.RESULT_OK, data);
			((Activity) context).finish();
		}
		return true;
	}
}
