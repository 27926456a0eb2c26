package com.nhn.android.naverlogin.connection;

import android.content.Context;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.proguard.LoginInfo;
import com.nhn.android.login.proguard.LoginQueryBuilder;
import com.nhn.android.login.proguard.LoginRequestBase;
import com.nhn.android.login.util.CookieUtil;

/**
 * Requests of the OAuth sign-in; they block until the reply is read (call them off the UI
 * thread) and keep the cookies the server sets.
 */
public class OAuthLoginConnection {
	public static final String OAUTH1_URL = CookieUtil.COOKIE_DOMAIN_NID + "/naver.oauth";

	/**
	 * OAuth 1.0a access token of a client app for the signed-in id, with the client's signed
	 * request (consumer key, nonce as password, timestamp as salt, signature as key of loginInfo).
	 * The body holds oauth_token and oauth_token_secret; a redirect leads to the agreement page.
	 */
	public static ResponseData requestAccessToken(Context context, String mode, LoginInfo loginInfo, String userAgent, String consumerName,
			String consumerKey, String loginId) {
		String query = new LoginQueryBuilder(context).build("mode", mode, "id", loginId, "oauth_consumer_key", consumerKey,
				"oauth_consumer_name", consumerName, "oauth_nonce", loginInfo.getPassword(), "oauth_timestamp", loginInfo.getSalt(),
				"oauth_signature", loginInfo.getKey());
		return request(context, OAUTH1_URL + "?" + query, CookieUtil.getAllNidCookie(), userAgent);
	}

	public static ResponseData request(Context context, String url, String cookie, String userAgent) {
		return requestWithHeader(context, url, cookie, userAgent, null);
	}

	public static ResponseData requestWithHeader(Context context, String url, String cookie, String userAgent, String authHeader) {
		return LoginRequestBase.execute(context, url, cookie, userAgent, authHeader, null, true);
	}
}
