/*
 * Tells a web page how the device is connected. processURL checks the link's version parameter,
 * which may show an upgrade dialog and stop. It then asks getConnectionType for NOTCONNECT, CELL,
 * WIFI or UNKNOWN and returns the value to a JavaScript callback evaluated in the WebView.
 * Matching and the callback name go through code 1020, and the upgrade dialog shares its button
 * handling with ImageDownloadPlugin.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.naver.android.common.keystore.KS;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.android.search.ui.common.EffectActivity.SearchKeyBlocker;
import com.nhn.android.search.SearchApplication;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class NetworkTypePlugin extends WebServicePlugin {
	
	/**
	 * These strings are the exact values the page receives in connTypeName.
	 */
	private static String notConnectedType = "NOTCONNECT";
	private static String cellType = "CELL";
	private static String wifiType = "WIFI";
	private static String unknownType = "UNKNOWN";
	
	/**
	 * One listener serves both dialog buttons; the shared answer method tells them apart.
	 */
	private DialogInterface.OnClickListener okListener = new OkClickListener(this);
	private DialogInterface.OnCancelListener cancelListener = new CancelListener(this);
	
	public NetworkTypePlugin(IWebServicePlugin parent) {
		mParent = parent;		
	}
	
	
	private void showUpgradeDialog() {
		Activity parentActivity = mParent.getParentActivity();
		
		// 팝업 띄우기(업그레이드 하시겠습니까)
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

		builder.setTitle(R.string.tryUpgrade);

		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setMessage(parentActivity.getText(R.string.youNeedtoUpgrade));

		builder.setPositiveButton(R.string.upgrade,
				okListener);
		builder.setNegativeButton(R.string.cancel, okListener);
		builder.setOnCancelListener(cancelListener);

		builder.setOnKeyListener(SearchKeyBlocker.getInstance());

		builder.show();
	}	
	
	/**
	 * An absent version is accepted; a version above 25 shows the upgrade dialog and rejects the
	 * link; a non-numeric version is caught and rejected without a dialog.
	 */
	private boolean isVersionSupported(String url) {
		try {
			//naverapp://networkType?version=24
			Uri uri = Uri.parse(url);
			if(uri == null) {
				return false;
			}
			
			String version = uri.getQueryParameter("version");
			if(version != null) {
				int cver  = Integer.valueOf(version).intValue();
				if(cver > 25) {
					showUpgradeDialog();
					return false;
				}
			}
			
			return true;
			
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		}
	}
	
	/**
	 * Checks in order: no data connection gives NOTCONNECT, then is3GConnected gives CELL, then
	 * Wi-Fi gives WIFI; any other state, an exception, or a null parent leaves UNKNOWN.
	 */
	private String getConnectionType() {
		String returnString = unknownType;
		
		if (this.mParent == null)
			return returnString;
		
		try {
			// The application context is used here, so the parent is only checked for null and is
			// not otherwise needed.
			Context context = SearchApplication.getAppContext();
			if (!NetworkState.isDataConnected(context))
					return notConnectedType;
			else if (NetworkState.is3GConnected(context))
				return cellType;
			else if (NetworkState.isWifiConnected(context))
				return wifiType;			
		}
		catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		return returnString;
	}



	@Override
	public boolean isMatchedURL(String url) {
		return isMatch(1020, KS.matchCode(1020, url));
	}
	
	
	@Override
	public boolean processURL(WebView webView, String url, Object paramsMap) {
		
		try {
			if (isVersionSupported(url) == false)
				return false;
			
			// check url
			Uri uri = Uri.parse(url);
			String callbackUrl = uri.getQueryParameter("callbackFn");
            String callbackFunc = null;
            
			// The callback name comes from getCallBackFn for the URL host; a differing callbackFn
			// parameter is only reported, never used.
			callbackFunc = getCallBackFn(1020, uri.getHost());
	        if(!TextUtils.isEmpty(callbackUrl) && !callbackUrl.equals(callbackFunc)) {
	            CrashReporter.getInstance(AppHelper.getContext()).reportIssue("SCHEME_ISSUE_CALLBACK_URL = " + url + "\nCALLER_URL = " + webView.getOriginalUrl());
	        }
	        
	        String result = this.getConnectionType();
			
			StringBuilder strbJS = new StringBuilder("javascript:");			
			// For a callback named cb on Wi-Fi this builds javascript:cb({connTypeName:"WIFI"}).
			strbJS.append(callbackFunc).append("({connTypeName:\"").append(result).append("\"})");
			String js = strbJS.toString();
			
			CommonUtil.evaluateScript(webView, js);
			
			return true;
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}

		return false;
	}


	/**
	 * Upgrade dialog answer: "upgrade" opens the app's store page, any other button just closes.
	 */
	static class OkClickListener implements DialogInterface.OnClickListener {
		private final NetworkTypePlugin plugin;

		OkClickListener(NetworkTypePlugin plugin) {
			this.plugin = plugin;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reuses ImageDownloadPlugin's handling, so both upgrade dialogs behave the same.
			ImageDownloadPlugin.ImageDownloadOkClickListener.answer(dialog, which, plugin.mParent);
		}
	}

	static class CancelListener implements DialogInterface.OnCancelListener {
		private final NetworkTypePlugin plugin;

		CancelListener(NetworkTypePlugin plugin) {
			this.plugin = plugin;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling only closes the dialog.
			dialog.dismiss();
		}
	}
}
