package com.nhn.android.login.callback;

import com.nhn.android.login.data.LoginResult;

/**
 * Told when an SSO login starts and how it ended.
 */
public interface SSOLoginCallBack {
	void onSSOLoginStarted();

	void onSSOLoginFinished(boolean isSuccess, LoginResult loginResult);
}
