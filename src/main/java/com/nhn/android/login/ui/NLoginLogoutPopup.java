/*
 * Shows a confirmation dialog for the given id. Confirming runs NLoginManager.logout on a new
 * thread with the callback passed in; cancelling only closes the dialog.
 */
package com.nhn.android.login.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;

/**
 * Asks before logging out of a simple-login id; the logout runs in the background and reports
 * to the callback.
 */
public class NLoginLogoutPopup {
	private final Context context;
	private final String loginId;
	private final LogoutEventCallBack callback;

	public NLoginLogoutPopup(Context context, String loginId, String effectiveId, LogoutEventCallBack callback) {
		this.context = context;
		this.loginId = loginId;
		this.callback = callback;
	}

	public void showLogoutPopup(String effectiveId) {
		// effectiveId is put into the message text; the cancel button has no listener, so it only
		// closes the dialog.
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.nloginglobal_simple_logout_str_desc, effectiveId))
				.setPositiveButton(R.string.nloginglobal_common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The logout runs off the UI thread, and the dialog click returns at once.
						new Thread(new Runnable() {
							@Override
							public void run() {
								NLoginManager.logout(context, callback);
							}
						}).start();
					}
				})
				.setNegativeButton(R.string.nloginglobal_common_cancel, null)
				.show();
	}
}
