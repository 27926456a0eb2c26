/*
 * Handles floating-toolbar URLs by reading a bottomMargin query value and applying it to the
 * toolbar-hide listener on the WebView's queue, under plugin code 1010.
 */
package com.nhn.android.search.browser.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.search.browser.menu.toolbar.OnWebToolbarHideListener;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class FloatingToolbarPlugin extends WebServicePlugin {
    public IWebServicePlugin parentPlugin = null;
    private OnWebToolbarHideListener hideListener;
    public FloatingToolbarPlugin(IWebServicePlugin parent,OnWebToolbarHideListener listener){
        parentPlugin = parent;
        hideListener = listener;
    }

    @Override
    public int getPlugInCode() {
        return 1010;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return url.startsWith("naverapp://floatingtoolbar") ? true : false;
    }

    @Override
    public boolean processURL(final WebView webView, String url, Object extraData) {
        Uri uri = Uri.parse(url);
        final String bottomMargin = uri.getQueryParameter("bottomMargin");
        if(!TextUtils.isEmpty(bottomMargin)){
            if (webView != null) {
                // Posted to the WebView so the listener runs on its thread. Nothing happens when
                // there is no WebView.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(hideListener != null){
                            // For bottomMargin=48 this sets 48. A non-numeric value such as 48px
                            // throws and is silently ignored.
                            try {
                                hideListener.setBottomMargin(Integer.parseInt(bottomMargin));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                });
            }
        }
        // Consumed even when the parameter is missing or unusable.
        return true;
    }
}
