/*
 * Relays foreground visibility of web content through an in-process local broadcast. The static
 * send methods post a boolean "isShow" extra under a fixed action. An instance registered for an
 * in-app browser activity forwards each received value to WebEngine as SHOW_CONTENTS or
 * HIDE_CONTENTS. Call register before unregister: unregister clears the activity reference, so a
 * later register does nothing.
 */
package com.nhn.android.search.browser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nhn.android.search.AppHelper;
import com.nhn.webkit.WebEngine;

public class BrowserForegroundHelper {
	Activity activity;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to true, so a broadcast without "isShow" shows the
			// contents.
			boolean isShow = intent.getBooleanExtra("isShow", true);
			
			if (isShow) {
				WebEngine.setOrientationChange(WebEngine.SHOW_CONTENTS);
			} else {
				WebEngine.setOrientationChange(WebEngine.HIDE_CONTENTS);
			}
		}
	};

	public static void sendForegroundShow() {
		Intent intent = new Intent("com.nhn.android.webview.ACTION_FG_VISIBILITY");
		intent.putExtra("isShow", true);
		LocalBroadcastManager.getInstance(AppHelper.getContext()).sendBroadcast(intent);
	}

	public static void sendForegroundHide() {
		Intent intent = new Intent("com.nhn.android.webview.ACTION_FG_VISIBILITY");
		intent.putExtra("isShow", false);
		LocalBroadcastManager.getInstance(AppHelper.getContext()).sendBroadcast(intent);
	}

	public BrowserForegroundHelper(Activity act) {
		activity = act;
	}
	
	public void register() {
		// The receiver is registered only when both conditions hold. unregister tests the same two
		// conditions before removing it.
		if (WebEngine.isNaverWebView() && activity instanceof InAppBrowserActivity) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.nhn.android.webview.ACTION_FG_VISIBILITY");

			LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, iFilter);
		}
	}
	
	public void unregister() {
		if (activity instanceof InAppBrowserActivity && WebEngine.isNaverWebView()) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		}
		
		activity = null;
	}
}
