package com.nhn.android.login.proguard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.CookieUtil;

/**
 * Keeps the app and the shared accounts in step with the logins of this module. Its static calls
 * broadcast the start and end of each login inside the app (LoginManager listens) and store the
 * confident id on the account; an instance is one row of the simple id list.
 */
public class AccountSyncHelper {
	private final String id;
	private final boolean hasConfidentId;
	private final boolean currentId;

	public AccountSyncHelper(Context context, String id, boolean hasConfidentId, boolean currentId) {
		this.id = id;
		this.hasConfidentId = hasConfidentId;
		this.currentId = currentId;
	}

	public String getId() {
		return id;
	}

	public boolean hasConfidentId() {
		return hasConfidentId;
	}

	public boolean isCurrentId() {
		return currentId;
	}

	public static void notifyLoginStart(Context context, LoginType loginType, String id) {
		send(context, "com.nhn.android.nid.login.started", loginType, id);
	}

	public static void notifyLoginResult(Context context, LoginType loginType, String id, LoginResult result) {
		send(context, "com.nhn.android.nid.login.finished", loginType, id);
	}

	/**
	 * Records on the account whether the server sent a confident id for it, and that id.
	 */
	public static void syncAccount(Context context, String effectiveId, String confidentId) {
		if (TextUtils.isEmpty(effectiveId)) {
			return;
		}
		try {
			AccountUtil.saveConfidentId(context, effectiveId, !TextUtils.isEmpty(confidentId), confidentId, true);
		} catch (SecurityException e) {
			Logger.logException(e);
		}
	}

	private static void send(Context context, String action, LoginType loginType, String id) {
		if (context == null) {
			return;
		}
		try {
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			intent.putExtra("id", id);
			intent.putExtra("cookie", CookieUtil.getAllNidCookie());
			intent.putExtra("login_type", loginType == null ? null : loginType.getValue());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
