package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.R;

/**
 * Texts of the dialog shown when the one-time login number is asked for without a login.
 */
public enum LogoutDialogTexts {
	confirmText(R.string.nloginglobal_common_ok),
	messageText(R.string.nloginglobal_signin_need_login);

	private final int resId;

	LogoutDialogTexts(int resId) {
		this.resId = resId;
	}

	public String getText(Context context) {
		return context.getString(resId);
	}
}
