/*
 * Decides from a URL whether the web toolbar is forced hidden, and with which header layout.
 * isMatchedURL sets toolbarMode to full-screen for URLs whose fragment is exactly "nafullscreen",
 * and to normal for URLs that isBlockedUrl accepts. execute then applies that mode to the
 * OnWebToolbarHideListener passed as arg. The two methods share toolbarMode, so execute uses
 * whatever the last matching call chose.
 */
package com.nhn.android.search.browser.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.menu.toolbar.OnWebToolbarHideListener;
import com.nhn.android.search.browser.menu.toolbar.ToolbarFlags;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class ToolbarFixPlugin extends WebServicePlugin {
	
	public IWebServicePlugin parent = null;

	public ToolbarFixPlugin(IWebServicePlugin parent) {
		this.parent = parent;
	}
	
	/**
	 * Mode values are 1 for normal and 0 for full-screen. Any other value set through
	 * setToolbarMode makes execute only log.
	 */
	private static final int MODE_NORMAL = 1;
	private static final int MODE_FULLSCREEN = 0;

	int toolbarMode = MODE_NORMAL;
	
	public int getToolbarMode() {
		return toolbarMode;
	}

	public void setToolbarMode(int toolbarMode) {
		this.toolbarMode = toolbarMode;
	}

	@Override
	public void execute(WebView view, String url, Object arg) {

		// Both modes hide the toolbar; they differ only in the flag added to FLAG_COMMON for the
		// header offset. arg must be an OnWebToolbarHideListener.
		if (toolbarMode == MODE_NORMAL) {
			int toolbarVisiblePolicy = ToolbarFlags.FLAG_COMMON | ToolbarFlags.FLAG_NORMAL_MODE;
			((OnWebToolbarHideListener)arg).setHeaderOffset(toolbarVisiblePolicy);
			((OnWebToolbarHideListener)arg).setToolbarVisible(false);
		} else if (toolbarMode == MODE_FULLSCREEN) {
			int webFullscreenPolicy = ToolbarFlags.FLAG_COMMON | ToolbarFlags.FLAG_FULLSCREEN_MODE;
			((OnWebToolbarHideListener)arg).setHeaderOffset(webFullscreenPolicy);
			((OnWebToolbarHideListener)arg).setToolbarVisible(false);
		} else {
			Logger.e("ToolbarFixPlugin", "No mache actions in plugin");
		}
	}

	@Override
	public int getPlugInCode() {
	    return PLUGIN_TOOLBAR_FIX;
	}

	@Override
	public boolean isMatchedURL(String url) {
        boolean isMatched = false;
        Uri uri = Uri.parse(url);
        String fragmentParameter = uri.getFragment();
        if (fragmentParameter != null && fragmentParameter.equals("nafullscreen")) {
            toolbarMode = MODE_FULLSCREEN;

            if(parent != null){
                if(parent instanceof InAppBrowserFragment){
                    InAppBrowserFragment fragment = (InAppBrowserFragment)parent;
                    fragment.dismissDictionary();
                }
            }

            isMatched = true;
        } else {
            // A URL that matches neither case leaves toolbarMode at its previous value.
            if (isBlockedUrl(url)) {
                toolbarMode = MODE_NORMAL;
                isMatched = true;
            }
        }
        return isMatched;
	}

    private boolean isBlockedUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // 하드코딩... ..
        if ( (url.indexOf("m.hanja.portal.example/html/mobile/hanja_writing.html") < 0)
                && (url.indexOf("m.cndic.portal.example/html/writing.html") < 0)
                && (url.indexOf("m.jpdic.portal.example/ime.nhn") < 0) ) {
            // 메뉴 호출이 필요한 url에 대한 예외 처리

            boolean result = false;
            String host;
            try {
                host = Uri.parse(url).getHost();
                if (TextUtils.isEmpty(host)) {
                    return result;
                }
            } catch (Exception e) {
                // A URL that cannot be parsed, or that has no host, is not blocked.
                return result;
            }
            if (!host.endsWith(".mobilefarms.com")) {
                return result;
            }

            if (host.startsWith("www.")
                    || host.startsWith("report.")) {
                return false;
            }

            return true;
        } else {
            return true;
        }
    }
}
