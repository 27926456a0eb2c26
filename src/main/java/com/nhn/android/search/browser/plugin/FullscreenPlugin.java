/*
 * Applies fullscreen URLs: the top and bottom query values choose which toolbars to hide.
 * processURL passes the result to the toolbar-hide listener, then shows or hides either the status
 * view or the WebView title bar. When the bottom bar is hidden and the parent is an
 * InAppBrowserFragment, it also closes that parent's dictionary. The status view path applies only
 * after setFullScreen has supplied a mode and view.
 */
package com.nhn.android.search.browser.plugin;

import android.net.Uri;
import android.view.View;

import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.menu.toolbar.OnWebToolbarHideListener;
import com.nhn.android.search.browser.menu.toolbar.ToolbarFlags;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class FullscreenPlugin extends WebServicePlugin {
    public IWebServicePlugin parentPlugin = null;
    private OnWebToolbarHideListener hideListener;
    private boolean fullScreen = false;
    private View statusView;
    public FullscreenPlugin(IWebServicePlugin parent,OnWebToolbarHideListener listener){
        parentPlugin = parent;
        hideListener = listener;
    }
    /**
     * Stores the mode and view read by processURL. With fullscreen off or a null view, processURL
     * falls back to the title bar instead.
     */
    public void setFullScreen(boolean bFullScreen, View statusBarView) {
        fullScreen = bFullScreen;
        statusView = statusBarView;
    }
    @Override
    public int getPlugInCode() {
        return 1010;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return url.startsWith("naverapp://fullscreen") ? true : false;
    }

    @Override
    public boolean processURL(WebView webView, String url, Object extraData) {
        Uri uri = Uri.parse(url);
        // Only the value show, in any case, keeps a bar; a missing or other value hides it.
        String top = uri.getQueryParameter("top");
        boolean isTopHide = true;
        if("show".equalsIgnoreCase(top)){
            isTopHide = false;
        }

        String bottom = uri.getQueryParameter("bottom");
        boolean isBottomHide = true;
        if("show".equalsIgnoreCase(bottom)){
            isBottomHide = false;
        }

                // With top=show and no bottom value this gives BOTTOM only, and with neither value
                // it gives TOP | BOTTOM. hideListener is used here without a null check, so the
                // constructor must receive a listener.
                int headerFlags = (isTopHide ? ToolbarFlags.TOP : 0) | (isBottomHide ? ToolbarFlags.BOTTOM : 0);
                hideListener.setHeaderOffset(headerFlags);
                hideListener.setToolbarVisible(false);

        // In fullscreen the status view follows the top value, and the title bar is not touched in
        // this branch.
        if(fullScreen&&statusView!=null){
            if(isTopHide){
                statusView.setVisibility(View.GONE);

            }else{
                statusView.setVisibility(View.VISIBLE);
            }
        }else if(isTopHide){//적용구간
            // Engine-specific call to hide the title bar. It runs only when top is hidden and
            // never shows the bar again.
            if(WebEngine.isNaverWebView()){
                webView.naverWebViewTitleBarHidden(null);
            }else{
                webView.showTitleBar(false);
            }
        }

        if(isBottomHide&&parentPlugin!=null&&parentPlugin instanceof InAppBrowserFragment){
            ((InAppBrowserFragment)parentPlugin).dismissDictionary();
        }
        return true;
    }
}
