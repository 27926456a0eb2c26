package com.nhn.android.naverlogin.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The progress dialog of the OAuth sign-in screens; at most one is showing.
 */
public class ProgressIndicator {
	private ProgressDialog dialog;

	public synchronized void showProgress(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
		hideProgress();
		try {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(message);
			dialog.setCanceledOnTouchOutside(false);
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			dialog.show();
		} catch (Exception e) {
			dialog = null;
		}
	}

	public synchronized void hideProgress() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// the window is already gone
			}
			dialog = null;
		}
	}
}
