package com.nhn.android.login.proguard;

import android.content.Context;

/**
 * Keeps what the sign-in client needs between requests; here the RSA key the server issued for
 * encrypting passwords.
 */
public class HttpClientBuilder {
	private final Context context;

	public HttpClientBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Stores the key with the time it was issued (seconds). Does nothing without a context.
	 */
	public void saveRsaKey(String keyName, String eValue, String nValue) {
		if (context == null) {
			return;
		}
		new LoginPreferenceManager(context).saveRsaKey(keyName, eValue, nValue, System.currentTimeMillis() / 1000);
	}
}
