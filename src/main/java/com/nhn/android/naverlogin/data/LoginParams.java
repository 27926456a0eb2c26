/*
 * Holds one sign-in request's client id, secret, callback URL and state; every field is final and
 * set once in the constructor, with no null checks, so any getter may return null.
 */
package com.nhn.android.naverlogin.data;

/**
 * Parameters of an OAuth 2.0 sign-in that a client app asked for.
 */
public class LoginParams {
	private final String clientId;
	private final String clientSecret;
	/**
	 * UrlRedirectHandler matches redirects against this value by prefix, and a null or empty value
	 * turns that matching off.
	 */
	private final String callbackUrl;
	private final String state;

	public LoginParams(String clientId, String clientSecret, String callbackUrl, String state) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.callbackUrl = callbackUrl;
		this.state = state;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getState() {
		return state;
	}
}
