package com.nhn.android.login.proguard;

/**
 * How the last login ended, as stored by LoginPreferenceManager. NORMAL means nothing is recorded
 * yet.
 */
public enum LoginResultState {
	NORMAL,
	LOGIN_SUCCESS,
	LOGIN_FAIL,
	INTERNAL_ERROR,
	INTERNAL_ERROR_CANCEL;

	/**
	 * A rejected login or a user's cancel is not retried on its own; any other state is.
	 */
	public boolean isRetryable() {
		return this != LOGIN_FAIL && this != INTERNAL_ERROR_CANCEL;
	}
}
