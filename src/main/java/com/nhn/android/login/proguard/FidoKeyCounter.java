package com.nhn.android.login.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Number of FIDO key pairs made on this device, kept in the app's preferences; FidoKeyManager
 * takes it to name the next key.
 */
public class FidoKeyCounter {
	private static final String PREF_NAME = "NLoginFidoKeyCounter";
	private static final String KEY_COUNT = "key_count";

	private final SharedPreferences preferences;

	public FidoKeyCounter(Context context) {
		this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public int getCount() {
		return preferences.getInt(KEY_COUNT, 0);
	}

	public void setCount(int count) {
		preferences.edit().putInt(KEY_COUNT, count).commit();
	}
}
