/*
 * Checks whether the device has a working network through ConnectivityManager and, when it does
 * not, tells the user with a toast, a NetworkPromptDialog or a retry/cancel AlertDialog.
 * checkConnectivity is the entry point: it asks isDataConnected and, when offline with show set,
 * chooses the UI by the kind of listener passed in. The static shown flag is shared by showRetry
 * and its button and cancel callbacks, so only one retry dialog is open at a time. The flag is
 * cleared on every close path and when showing the dialog fails.
 */
package com.nhn.android.apptoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.nhn.android.log.Logger;

public enum NetworkState {
	/** What a NetworkPromptDialog reports; SERVER_ERROR is for callers that reach a server. */
	WIFI_CONNECTED, WIFI_STATUS_ERROR, MOBILE_CONNECTED, MOBILE_ONLY_CONNECTED, NULL_SERVER, SERVER_ERROR;

	static final String TITLE         = "네트워크연결";
	static final String RETRY         = "재시도";
	static final String CANCEL        = "취소";
	static final String FAILURE_MSG   = "네트워크에 접속할 수 없습니다.\n네트워크 연결상태를 확인해 주세요.";

	/**
	 * Set before the retry dialog is built and reset in each close callback. If a close path left
	 * it true, every later showRetry call would return without showing anything.
	 */
	static boolean shown = false;
	
	public interface RetryListener {
		public void onResult(boolean retry);
	}

	/**
	 * A RetryListener told only that the retry dialog closed, whatever was chosen.
	 */
	public static abstract class NetworkStateErrorListener implements RetryListener {
		public abstract void onNetworkErrorPopupClosed();

		public void onResult(boolean retry) {
			onNetworkErrorPopupClosed();
		}
	}
	
	/**
	 * Returns true only when the active network reports connected. An exception from the check is
	 * logged and counts as offline. With show false, nothing is displayed and false is simply
	 * returned.
	 */
	public static boolean checkConnectivity(Context context , boolean show , RetryListener listener){
		boolean isConnected = false;
		try{
			isConnected = isDataConnected(context);
		}catch (Exception e) {
			Logger.printStackTrace(e);
		}
	         
		if (isConnected) {
		 	return true;
		}else{
			if(show){
		         // The order of checks decides the UI: a null listener gets a long toast, a
		         // NetworkPromptDialog.Listener gets that dialog, and any other listener gets
		         // showRetry.
		         if(listener==null) Toast.makeText(context, FAILURE_MSG, Toast.LENGTH_LONG).show();
		         else if(listener instanceof NetworkPromptDialog.Listener) new NetworkPromptDialog(context, (NetworkPromptDialog.Listener) listener).show();
		         else showRetry(context, listener);
		     }
		     return false;
		}
	}

	/**
	 * True only when mobile network info exists and is connected. A null ConnectivityManager or
	 * missing mobile info gives false.
	 */
	public static boolean is3GConnected(Context context) throws Exception {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	 	if (cm != null) {
	 		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	 		if(networkInfo != null && networkInfo.isConnected()) return true;
	 	}
	     return false;
	}

	public static boolean isAirplainMode(Context context) {
 		// Reads the global setting, treating 1 as on and defaulting to 0 when it is unset.
 		boolean airplainMode = (android.provider.Settings.System.getInt(context.getContentResolver(),
                                android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1);
	     return airplainMode;
	}
	
	public static boolean isDataConnected(Context context) throws Exception {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	 	// A null active network means nothing is connected, so the result is false.
	 	return cm.getActiveNetworkInfo()!=null?cm.getActiveNetworkInfo().isConnected():false;
	}

	/**
	 * Airplane mode yields false. Otherwise the result is true whenever Wi-Fi is not connected, so
	 * a mobile-only connection still counts as disabled. Any exception gives false.
	 */
	public static boolean isNetworkDisabled(Context context) {
	 	try{
	 		if(isAirplainMode(context))return false;// 비행기
		 	return (!isWifiConnected(context));
	 	}catch (Exception e) {
	 		Logger.printStackTrace(e);
			return false;
		}
	}
	
	public static boolean isWifiConnected(Context context) throws Exception {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	 	if (cm != null) {
	 		if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
	 			return true;
	 		}
	 	}
	     return false;
	}

	public static void showRetry(Context context, final RetryListener listener) {
		// In these early returns the listener is never called, so a caller waiting on onResult
		// gets no answer.
		if (shown || context == null)
			return;
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		shown = true;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setTitle(TITLE);
		builder.setMessage(FAILURE_MSG);
		// Retry reports true, while Cancel and a back-press cancel report false.
		builder.setPositiveButton(RETRY, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(listener!=null)listener.onResult(true);
				shown = false;
			}
		});
		builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(listener!=null)listener.onResult(false);
				shown = false;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				if(listener!=null)listener.onResult(false);
				shown = false;
			}
		});
		try{
			builder.show();
		}catch (Exception e) {
			e.printStackTrace();
			shown = false;
			if(listener!=null)listener.onResult(false);
		}
	}

}
