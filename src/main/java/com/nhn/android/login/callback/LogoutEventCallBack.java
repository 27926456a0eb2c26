package com.nhn.android.login.callback;

/**
 * Told when a logout starts and how it ended.
 */
public interface LogoutEventCallBack {
	void onLogoutStart();

	void onLogoutResult(boolean isSuccess);
}
