package com.nhn.webkit;

import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge ("HTMLOUT") through which a page hands over its source for debugging.
 */
public class HtmlLog {

    String mPageSource;

    @JavascriptInterface
    public void showHTML(String html) {
        mPageSource = html;
    }

    public String getPageSource() {
        return mPageSource;
    }
}
