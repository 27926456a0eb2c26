/*
 * Receives calls from JavaScript in the page and forwards them to a TranslationManager. Each
 * method carries both the android.webkit and the org.xwalk JavascriptInterface annotations.
 * checkDomStatus decides whether the page is ready, needs another poll, or needs a delayed
 * language check. The remaining methods show or hide the dictionary tooltip.
 */
package com.nhn.android.search.browser.language;

import android.webkit.JavascriptInterface;

public class TranslationJsBridge {
    private TranslationManager manager;

    public TranslationJsBridge(TranslationManager tm) {
        this.manager = tm;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void checkDomStatus(String state, String url, String iFrameCount) {
        // A readyState of complete or interactive counts as ready. Any other state, such as
        // loading, is retried five seconds later.
        if ("complete".equals(state) || "interactive".equals(state))
            this.manager.onDomReady(url);
        else {
            // parseInt throws NumberFormatException for a frame count that is not a decimal
            // number. With no frame or one frame the page is polled again as pass 2. With two or
            // more frames a language check is scheduled instead, and scheduleCheck marks it as a
            // long delay because 5000 ms meets its threshold.
            int count = Integer.parseInt(iFrameCount);
            if (count > 0) {
                if (count == 1)
                    this.manager.schedulePoll(url, 5000L, 2);
                else {
                    this.manager.scheduleCheck(url, 5000L);
                }
            }
            else
                this.manager.schedulePoll(url, 5000L, 2);
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void checkLanguage(String language, String url)
    {
        this.manager.onLanguageChecked(language, url);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void showToolTip(String language, String url, String top, String bottom, String left, String right) {
        this.manager.showToolTip(language, url, top, bottom, left, right);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void updatePosition(String x, String y, String scale) {
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void closeToolTip() {
        this.manager.hideToolTip();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void rotateToolTip(String direction, String x, String y, String url, String language) {
        this.manager.hideToolTip();
    }
}
