package com.nhn.android.search.browser.plugin;

import android.net.Uri;

import com.nhn.android.log.Logger;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class ScreenOnPlugin extends WebServicePlugin {

	private static String schemeName = "naversearchapp";
	private static String screenOnHost = "screenon";

	public ScreenOnPlugin(IWebServicePlugin parent) {
		mParent = parent;
	}

	@Override
	public boolean isMatchedURL(String url) {
		if (url != null && url.startsWith(schemeName+"://"+screenOnHost)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean processURL(WebView view, String url, Object arg) {
		try {
			Uri uri = Uri.parse(url);
			String isScreenOn = uri.getQueryParameter("isScreenOn");
			// Only the exact lowercase "true" turns it on. "TRUE", a missing parameter or any
			// other value turns it off.
			if ("true".equals(isScreenOn)){
				view.getThis().setKeepScreenOn(true);
			} else {
				view.getThis().setKeepScreenOn(false);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// False only when an exception is thrown, for example when view is null.
			return false;
		}
		return true;
	}

}
