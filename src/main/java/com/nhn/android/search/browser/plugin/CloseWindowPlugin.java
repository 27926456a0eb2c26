package com.nhn.android.search.browser.plugin;

import com.nhn.android.log.Logger;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

/**
 * 웹뷰를 close 해주는 플러그인.
 */
public class CloseWindowPlugin extends WebServicePlugin {
    private static String scheme = "naverapp";
    private static String closeWindowAction = "closewindow";

    public CloseWindowPlugin(IWebServicePlugin parent) {

        this.mParent = parent;
    }

    @Override
    public boolean isMatchedURL(String url) {
        if(url == null || !url.startsWith(scheme + "://" + closeWindowAction)){
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean processURL(WebView webView, String url, Object paramsMap) {

        try {
            // Finishing the whole Activity closes the WebView with it; a missing parent shows up
            // as an exception, and the link is then reported as not handled.
            mParent.getParentActivity().finish();
            return true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }
}
