package com.nhn.android.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nhn.android.search.R;

/**
 * Dialogs of the upgrade flow.
 */
public class UpgradeDialog {

	/**
	 * Tells that the market could not be opened. A null message shows the default text; a null
	 * listener just closes the dialog. An automatic upgrade (isAutoUpgrade) may not be cancelled
	 * by back, only closed by its button.
	 */
	public static AlertDialog showMarketErrorDialog(Activity activity, String message, DialogInterface.OnClickListener listener, boolean isAutoUpgrade) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(message != null ? message : activity.getString(R.string.upgrade_market_error))
				.setPositiveButton(android.R.string.ok, listener)
				.setCancelable(!isAutoUpgrade)
				.create();
		dialog.show();
		return dialog;
	}
}
