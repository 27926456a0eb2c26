/*
 * Turns requests for the portal's aside page into navigation to the app's main screen through
 * MainNavigator, with the extra "extra_open_slide" set to true, instead of loading the page. The
 * URL may be http or https, with or without a trailing slash.
 */
package com.nhn.android.search.browser.plugin;

import android.os.Bundle;

import com.nhn.android.log.Logger;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class AsidePlugin extends WebServicePlugin {

    public AsidePlugin(final IWebServicePlugin parent) {
        mParent= parent;
    }

    @Override
    public boolean isMatchedURL(String url) {
        // Comparison is by exact string, so a URL with a query, a fragment or any other path is
        // not matched here.
        return "https://m.portal.example/aside".equals(url) || "https://m.portal.example/aside/".equals(url)
            || "http://m.portal.example/aside".equals(url) || "http://m.portal.example/aside/".equals(url);
    }


    @Override
    public boolean processURL(WebView webView, String url, Object paramsMap) {
        try {
            Bundle extras = new Bundle();
            extras.putBoolean("extra_open_slide", true);

            MainNavigator.goToMainWithExtras(mParent.getParentActivity(), extras);
            return true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return false;
    }
}
