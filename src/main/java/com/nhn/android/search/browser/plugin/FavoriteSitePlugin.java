package com.nhn.android.search.browser.plugin;

import android.text.TextUtils;

import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class FavoriteSitePlugin extends WebServicePlugin {

    private InAppBrowserFragment browserFragment;

    public FavoriteSitePlugin(InAppBrowserFragment browserFragment) {
    	this.browserFragment = browserFragment;
    }

	@Override
	public int getPlugInCode() {
		return PLUGIN_FAVORITE_SITE;
	}


	@Override
	public boolean isMatchedURL(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        // The comparison is exact and case-sensitive, so a query string or a trailing slash does
        // not match.
        return TextUtils.equals(url, "naverapp://favoriteSite");
    }

	@Override
	public boolean processURL(WebView webView, String url, Object paramsMap) {
        // Without a browser fragment the link is left unhandled.
        if (this.browserFragment != null) {
            this.browserFragment.openFavoriteSites();
            return true;
        }
	    return false;
	}
	
}
