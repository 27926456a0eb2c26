package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.nhn.android.login.util.DeviceAppInfo;

import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * Builds the query strings and headers of the requests to the sign-in server: the parameters
 * every request carries (service, client, locale, device) followed by the request's own.
 */
public class LoginQueryBuilder {
	private final Context context;

	public LoginQueryBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Query of one request: the common parameters, then the given name/value pairs (null values
	 * are skipped).
	 */
	public String build(String... nameValuePairs) {
		StringBuilder sb = new StringBuilder();
		append(sb, "svctype", "262144");
		append(sb, "svc", LoginConfig.serviceName);
		append(sb, "client_key", LoginConfig.clientKey);
		append(sb, "locale", getLocale());
		append(sb, "model", Build.MODEL);
		append(sb, "os_ver", Build.VERSION.RELEASE);
		append(sb, "mod_ver", "6.1.11");
		append(sb, "resp_type", "xml");
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			append(sb, nameValuePairs[i], nameValuePairs[i + 1]);
		}
		return sb.toString();
	}

	/**
	 * OAuth 1.0 Authorization header for the token and its secret, signed with the PLAINTEXT
	 * method (the service's client key as consumer key, no consumer secret).
	 */
	public String getAuthHeader(String token, String tokenSecret) {
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		String signature = "&" + encode(tokenSecret);
		return "OAuth oauth_consumer_key=\"" + encode(LoginConfig.clientKey) + "\", oauth_token=\"" + encode(token)
				+ "\", oauth_signature_method=\"PLAINTEXT\", oauth_timestamp=\"" + (System.currentTimeMillis() / 1000)
				+ "\", oauth_nonce=\"" + Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING)
				+ "\", oauth_version=\"1.0\", oauth_signature=\"" + encode(signature) + "\"";
	}

	private String getLocale() {
		try {
			return DeviceAppInfo.getLocaleString(context);
		} catch (Exception e) {
			return "";
		}
	}

	private static void append(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(name).append('=').append(encode(value));
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
