package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;

/**
 * Callback of a login request made through LoginProcessor. By default it announces the start and
 * the result of the login to the app (AccountSyncHelper); screens extend it to show progress and
 * results.
 */
public class LoginCallbackAdapter {
	protected Context mContext;

	public LoginCallbackAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * @param id the id (or ids) the login is for
	 */
	public void onRequestStart(LoginType loginType, String id) {
		AccountSyncHelper.notifyLoginStart(mContext, loginType, id);
	}

	public void onResult(LoginType loginType, String id, LoginResult loginResult) {
		AccountSyncHelper.notifyLoginResult(mContext, loginType, id, loginResult);
	}

	public void onExceptionOccured(Exception e) {
	}
}
