/*
 * Sends log requests over an HttpSession, attaching the login cookie and a stored NNB cookie. Each
 * instance creates its own session at construction, and send assembles the cookie string and opens
 * the URL. The header handler captures any NNB value from set-cookie. It stores the value both in
 * the static savedNnbCookie and in preferences, so later senders in this process, and after a
 * restart, reuse it.
 */
package com.nhn.android.search.stats;

import android.text.TextUtils;

import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpSession;
import com.nhn.android.network.HttpSessionError;
import com.nhn.android.network.HttpSession.HttpSessionHandler;
import com.nhn.android.network.RequestHeaders;
import com.nhn.android.search.preference.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class HttpLogSender {
	/**
	 * Maps each session to its sender. An entry is put on every send.
	 */
	public static Map<HttpSession, HttpLogSender> sessions = new HashMap<HttpSession, HttpLogSender>();
	/**
	 * Loaded once from preferences when the class initializes. It is null until a value has been
	 * stored.
	 */
	public static String savedNnbCookie = AppPreferences.getInstance().getString("keyLCSBCookieData", (String) null);

	public boolean useLoginCookie = true;
	public boolean useNnbCookie = true;
	public HttpSession session = null;
	public String userAgent = null;

	final HttpSessionHandler sessionHandler = new HttpSessionHandler() {

		// 응답 헤더의 NNB 쿠키 값을 저장
		@Override
		public void onHeaders(HttpSession conn, RequestHeaders headers) {
			if (!useNnbCookie)
				return;

			if (headers != null) {
				// For a header such as "a=1; NNB=ABC; path=/", the value runs from after "NNB=" to
				// the next ';', giving "ABC".
				String cookie = headers.getValue("set-cookie:");
				if (cookie != null) {
					if (cookie.contains("NNB=")) {
						String newCookie;
						int startIndex = cookie.indexOf("NNB=");
						int endIndex = cookie.indexOf("\n", startIndex);
						if (endIndex < 0) {
							endIndex = cookie.length();
						}

						if (startIndex >= 0) {
							int endCookieIndex = cookie.indexOf(";", startIndex);
							// A ';' found after the line break belongs to a later header line. In
							// that case, or when there is no ';', the value runs to the end of the
							// current line.
							if (endCookieIndex < 0 || endCookieIndex > endIndex) {
								newCookie = cookie.substring(startIndex + "NNB=".length(), endIndex);
							} else {
								newCookie = cookie.substring(startIndex + "NNB=".length(), endCookieIndex);
							}
							savedNnbCookie = newCookie;
							// The static field changes at once, while the preference write happens
							// asynchronously.
							AppPreferences.getInstance().setAsyncString("keyLCSBCookieData", newCookie);
						}
					}
				}
			}
		}

		@Override
		public void onComplete(HttpSession connection, int statusCode, RequestHeaders headers, byte[] data) {
		}

		@Override
		public void onError(HttpSession connection, String url, HttpSessionError error) {
		}

		@Override
		public void onFinish(HttpSession conn) {
		}

		@Override
		public void onPostProgress(HttpSession conn, int current, int total) {
		}

		@Override
		public void onProgress(HttpSession conn, int current, int total) {
		}

		@Override
		public void onRedirect(HttpSession conn, String url) {
		}
	};

	public HttpLogSender() {
		configure(true, true);
	}

	public HttpLogSender(boolean useNnbCookie, boolean useLoginCookie) {
		configure(useNnbCookie, useLoginCookie);
	}

	private void configure(boolean useNnbCookie, boolean useLoginCookie) {
		this.useNnbCookie = useNnbCookie;
		this.useLoginCookie = useLoginCookie;

		session = new HttpSession(sessionHandler);
		session.create();
	}

	/**
	 * Builds the cookie from the login cookie first, when enabled and non-empty, then "NNB=" plus
	 * the saved value, when enabled and known. It returns the result of session.open.
	 */
	public boolean send(String url) {
		String cookie = "";
		if (useLoginCookie && !TextUtils.isEmpty(LoginManager.getInstance().getCookie())) {
			cookie += LoginManager.getInstance().getCookie();
		}

		if (useNnbCookie) {
			if (savedNnbCookie != null) {
				cookie += "NNB=" + savedNnbCookie;
			}
		}

		if (userAgent != null) {
			session.setUserAgent(userAgent);
		}
		// Replaces the session's cookie on every send, so values from an earlier call do not carry
		// over.
		session.mCookie = cookie;
		sessions.put(session, this);

		return session.open(url);
	}
}
