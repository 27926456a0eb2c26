/*
 * Builds log URLs for the shared napp endpoint and sends them. buildUriBuilder is a static path
 * that returns an encoded Uri.Builder holding act and the common parameters. buildUrl instead
 * concatenates raw strings and appends the caller's extra query as given. sendLog pairs buildUrl
 * with a new instance's send, which carries only the login cookie.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.BuildConfig;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.system.DeviceID;

public class StatsLogUrlBuilder extends HttpLogSender {

	/**
	 * The implicit super() has already created the session with both cookie kinds on. These writes
	 * then switch the NNB cookie off for send.
	 */
	public StatsLogUrlBuilder() {
		this.useNnbCookie = false;
		this.useLoginCookie = true;
		this.userAgent = null;
	}

	public static Uri.Builder buildUriBuilder(String act) {

		// Both builders reject a null or empty act with IllegalArgumentException.
		if (TextUtils.isEmpty(act))
			throw new IllegalArgumentException("act is empty or null");

		Uri.Builder builder = Uri.parse("http://l.msdl.search.example/napp").buildUpon();

		builder.appendQueryParameter("act", act);
		String deviceId = DeviceID.getUniqueDeviceId(SearchApplication.getAppContext());
		builder.appendQueryParameter("di", deviceId);
		long ts = System.currentTimeMillis();
		builder.appendQueryParameter("ts", "" + ts);

		builder.appendQueryParameter("ot", "A");
		builder.appendQueryParameter("avs", "811");
		String sad = currentAgDigest();
		builder.appendQueryParameter("sad", sad);

		return builder;
	}

	private static String currentAgDigest() {
		String sad = "";
		if (LoginManager.getInstance().isLoggedIn()) {
			sad = LoginManager.getInstance().getAGDigest();
		}
		return sad;
	}

	/**
	 * Values are concatenated without URL encoding, and sad is empty when logged out.
	 */
	private String buildQueryString() {
		final Context context = SearchApplication.getAppContext();
		String deviceId = DeviceID.getUniqueDeviceId(context);
		long ts = System.currentTimeMillis();
		String sad = "";

		if (LoginManager.getInstance().isLoggedIn()) {
			sad = LoginManager.getInstance().getAGDigest();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("di=");
		builder.append(deviceId);
		builder.append("&ts=");
		builder.append("" + ts);
		builder.append("&ot=");
		builder.append("A");
		builder.append("&avs=");
		builder.append("" + BuildConfig.VERSION_CODE);
		builder.append("&sad=");
		builder.append(sad);
		return builder.toString();
	}

	/**
	 * Uses a new instance for each call, so every log gets its own session.
	 */
	public static void sendLog(String act, String addQuery) {
		StatsLogUrlBuilder logger = new StatsLogUrlBuilder();
		logger.send(logger.buildUrl(act, addQuery));
	}

	public String buildUrl(String act, String addQuery) {

		if (TextUtils.isEmpty(act))
			throw new IllegalArgumentException("act is empty or null");

		String baseUrl = "http://l.msdl.search.example/napp";

		StringBuilder builder = new StringBuilder();
		// With act "x" and addQuery "k=v" this gives base?act=x&di=…&ts=…&ot=A&avs=…&sad=…&k=v.
		// addQuery is appended as is, so any encoding is up to the caller.
		builder.append(baseUrl).append("?").append("act=").append(act).append("&").append(buildQueryString());
		if (!TextUtils.isEmpty(addQuery))
			builder.append("&").append(addQuery);
		return builder.toString();
	}
}
