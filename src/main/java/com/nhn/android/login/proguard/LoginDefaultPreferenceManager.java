package com.nhn.android.login.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the login preference stores: holds the application context and opens the preference
 * files that PreferenceVersionHolder reads and writes.
 */
public class LoginDefaultPreferenceManager {
	protected Context appContext;
	protected SharedPreferences preferences;

	public LoginDefaultPreferenceManager(Context context) {
		this.appContext = context == null ? null : context.getApplicationContext();
		if (this.appContext == null) {
			this.appContext = context;
		}
		if (this.appContext != null) {
			this.preferences = PreferenceVersionHolder.init(this.appContext);
		}
	}
}
