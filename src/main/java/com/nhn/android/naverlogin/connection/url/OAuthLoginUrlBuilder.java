/*
 * Builds the sign-in server's OAuth 2.0 authorize URL for the authorization-code flow, with each
 * caller-supplied value URL-encoded as UTF-8 and the Android and in-app-view flags fixed.
 */
package com.nhn.android.naverlogin.connection.url;

import com.nhn.android.login.util.CookieUtil;

import java.net.URLEncoder;

/**
 * URLs of the OAuth 2.0 sign-in on the sign-in server.
 */
public class OAuthLoginUrlBuilder {
	public static final String AUTHORIZE_URL = CookieUtil.COOKIE_DOMAIN_NID + "/oauth2.0/authorize";

	public String getLoginUrl(String clientId, String state, String callbackUrl, String deviceId) {
		// The parameter order is fixed and response_type is always code; for example, a clientId
		// of "a b" is sent as client_id=a+b.
		return AUTHORIZE_URL + "?response_type=code&client_id=" + encode(clientId) + "&redirect_uri=" + encode(callbackUrl)
				+ "&state=" + encode(state) + "&device_id=" + encode(deviceId) + "&oauth_os=android&inapp_view=true";
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty parameter instead of throwing, and an encoding
			// failure also gives an empty value.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
