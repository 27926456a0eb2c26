package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.util.DeviceAppInfo;

/**
 * The device and the account signed in on it, as the OAuth sign-in reports them.
 */
public class NLoginGlobalDeviceAccountManager {
	private static final NLoginGlobalDeviceAccountManager INSTANCE = new NLoginGlobalDeviceAccountManager();

	public static NLoginGlobalDeviceAccountManager getInstance() {
		return INSTANCE;
	}

	public String getDeviceId(Context context) {
		return DeviceAppInfo.getUniqueDeviceId(context);
	}

	/**
	 * The id signed in now, or null.
	 */
	public static String getAccountName(Context context) {
		return NLoginManager.isLoggedIn() ? NLoginManager.getEffectiveId() : null;
	}
}
