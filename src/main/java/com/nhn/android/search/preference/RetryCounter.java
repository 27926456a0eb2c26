package com.nhn.android.search.preference;

import android.content.Context;

/**
 * How many times saving a contact has been retried without success.
 */
public class RetryCounter {
	private static final String KEY_RETRY_COUNT = "keyContactSaveRetryCount";

	public static int getRetryCount(Context context) {
		return AppPreferences.getInstance().getInt(KEY_RETRY_COUNT, 0);
	}
}
