/*
 * Pairs each outcome with a fixed int activity result code, which getValue returns; the first two
 * reuse the platform's OK and canceled codes.
 */
package com.naver.android.fido;

import android.app.Activity;

/**
 * Activity result codes that NaverFidoActivity returns to its caller.
 */
public enum NaverFidoActivityResultCode {
	RESULT_OK(Activity.RESULT_OK),
	RESULT_CANCELED(Activity.RESULT_CANCELED),
	/**
	 * The others count up from Activity.RESULT_FIRST_USER + 1, so none clashes with OK or
	 * canceled; e.g. RESULT_NEED_LOGIN is RESULT_FIRST_USER + 3.
	 */
	RESULT_FINGERPRINT_NOTMATCHED(Activity.RESULT_FIRST_USER + 1),
	RESULT_NOT_FOUND_FINGERPRINT(Activity.RESULT_FIRST_USER + 2),
	RESULT_NEED_LOGIN(Activity.RESULT_FIRST_USER + 3),
	RESULT_CANNOT_SAVE_KEYNAME(Activity.RESULT_FIRST_USER + 4),
	RESULT_NOT_FOUND_KEY(Activity.RESULT_FIRST_USER + 5),
	RESULT_INVALID_SESSION_KEY(Activity.RESULT_FIRST_USER + 6),
	RESULT_FIDO_CLIENT_ERROR(Activity.RESULT_FIRST_USER + 7),
	RESULT_CONNECTION_ERROR(Activity.RESULT_FIRST_USER + 8),
	RESULT_FIDO_ERROR(Activity.RESULT_FIRST_USER + 9),
	RESULT_SHOW_SERVER_MESSAGE(Activity.RESULT_FIRST_USER + 10);

	private final int value;

	NaverFidoActivityResultCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
