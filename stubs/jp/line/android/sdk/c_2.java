package jp.line.android.sdk;

import android.content.Context;

import jp.line.android.sdk.login.a_2;

/**
 * Stand-in for the LINE SDK's entry point (the SDK is not available here). It initializes and
 * hands out an API client that is never signed in.
 */
public class c_2 {
	private static c_2 instance;
	private final Context context;
	private final a_2 api = new a_2();

	private c_2(Context context) {
		this.context = context;
	}

	/** Initializes the SDK for the app. */
	public static synchronized void a(Context context) {
		if (instance == null) {
			instance = new c_2(context);
		}
	}

	/** The initialized SDK; throws IllegalStateException before a(Context). */
	public static synchronized c_2 a() {
		if (instance == null) {
			throw new IllegalStateException("LINE SDK is not initialized");
		}
		return instance;
	}

	/** The sign-in API client. */
	public a_2 c() {
		return api;
	}
}
