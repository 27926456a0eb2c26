package com.nhn.android.search.browser.plugin;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.shortcut.AddBookmarkActivity;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class BookmarkPlugin extends WebServicePlugin {

    /**
     * naverapp://bookmark/?action=add&title={title}&url={url}
     *
     * @param parent
     */
    public BookmarkPlugin(IWebServicePlugin parent) {
        mParent = parent;
    }

    @Override
    public int getPlugInCode() {
        // Returns the fixed code -99 for this plugin.
        return -99;
    }

    @Override
    public boolean isMatchedURL(String url) {
        // A null or empty URL never matches.
        return TextUtils.isEmpty(url) ? false : url.startsWith("naverapp://bookmark");
    }

    @Override
    public boolean processURL(WebView view, String url, Object arg) {
        Uri uri = Uri.parse(url);
        String action = uri.getQueryParameter("action");
        String title = uri.getQueryParameter("title");
        String pageUrl = uri.getQueryParameter("url");

        if(!TextUtils.isEmpty(action)) {
            if("add".equals(action)) {
                // A logged-out user gets no bookmark and no message. mParent must be a Fragment
                // for the cast to succeed.
                if(LoginManager.getInstance().isLoggedIn()) {
                    AddBookmarkActivity.requestAddBookmark((Fragment) mParent, title, pageUrl);
                }
            }
        }
        // Returns true for every bookmark link, whether or not anything was added.
        return true;
    }
}
