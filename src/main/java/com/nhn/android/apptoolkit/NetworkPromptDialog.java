package com.nhn.android.apptoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The no-network prompt of NetworkState.checkConnectivity for a Listener: retry reports the
 * network as it is then (WIFI_CONNECTED, MOBILE_CONNECTED while Wi-Fi is on but not connected,
 * MOBILE_ONLY_CONNECTED with Wi-Fi off, WIFI_STATUS_ERROR when still nothing is connected);
 * cancel or back reports NULL_SERVER. prevErrorCount is how many prompts in a row ended without a
 * network before this one.
 */
public class NetworkPromptDialog {

	public static abstract class Listener implements NetworkState.RetryListener {
		public abstract void onNetworkCheckResult(NetworkPromptDialog dialog, NetworkState state, int prevErrorCount);

		/** A prompt reports through onNetworkCheckResult instead. */
		public void onResult(boolean retry) {
		}
	}

	static int errorCount = 0;

	private final Context context;
	private final Listener listener;
	private AlertDialog dialog;

	public NetworkPromptDialog(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show() {
		// Showing a dialog on an Activity that is finishing can fail, so no dialog is shown.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(NetworkState.TITLE);
		builder.setMessage(NetworkState.FAILURE_MSG);
		builder.setPositiveButton(NetworkState.RETRY, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				report(currentState());
			}
		});
		builder.setNegativeButton(NetworkState.CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				report(NetworkState.NULL_SERVER);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				report(NetworkState.NULL_SERVER);
			}
		});
		dialog = builder.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	NetworkState currentState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.isConnected()) {
			return NetworkState.WIFI_CONNECTED;
		}
		if (mobile != null && mobile.isConnected()) {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm != null && wm.isWifiEnabled() ? NetworkState.MOBILE_CONNECTED : NetworkState.MOBILE_ONLY_CONNECTED;
		}
		return NetworkState.WIFI_STATUS_ERROR;
	}

	void report(NetworkState state) {
		int prevErrorCount = errorCount;
		boolean connected = state == NetworkState.WIFI_CONNECTED || state == NetworkState.MOBILE_CONNECTED
				|| state == NetworkState.MOBILE_ONLY_CONNECTED;
		errorCount = connected ? 0 : errorCount + 1;
		listener.onNetworkCheckResult(this, state, prevErrorCount);
	}
}
