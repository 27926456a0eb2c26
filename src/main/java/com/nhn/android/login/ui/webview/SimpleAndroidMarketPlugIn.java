package com.nhn.android.login.ui.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Opens store links ("market://" and the store's web pages) of the sign-in pages in the store
 * app instead of the WebView.
 */
public class SimpleAndroidMarketPlugIn {
	private final Context context;

	public SimpleAndroidMarketPlugIn(Context context) {
		this.context = context;
	}

	public boolean isMatchedURL(String url) {
		return url != null && (url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps/")
				|| url.startsWith("http://play.google.com/store/apps/"));
	}

	/**
	 * Returns true when the link was handed to another app; false leaves it to the WebView.
	 */
	public boolean processURL(WebView view, String url, Object extra) {
		String target = url;
		if (!url.startsWith("market://")) {
			Uri uri = Uri.parse(url);
			String id = uri.getQueryParameter("id");
			if (id != null) {
				target = "market://details?id=" + id;
			}
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
