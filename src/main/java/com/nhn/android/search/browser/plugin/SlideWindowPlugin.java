/*
 * Routes valid URLs that contain one of three marker parameters. p__g=f__w opens
 * SlideForceWindowActivity with the original URL. p__g=n__w opens the address, with
 * BrowserUtils.removeInAppParams applied, in a new slide window while fewer than three are open,
 * and otherwise in the current view. Any other match reloads the cleaned address in the current
 * view. A view whose tag marks a just-handled tap skips the new-window step once.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserUtils;
import com.nhn.android.search.browser.slidewebview.SlideWindowManager;
import com.nhn.android.search.browser.slidewebview.force.SlideForceWindowActivity;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class SlideWindowPlugin extends WebServicePlugin {

    public IWebServicePlugin parent = null;

    public SlideWindowPlugin(IWebServicePlugin parent) {
        this.parent = parent;
    }

    /**
     * Any of these makes isMatchedURL true; only n__w and f__w get their own handling in
     * processURL.
     */
    public static final String[] slideUrlPatterns = new String[] {
            "p__g=n__w", "p__g=i__n", "p__g=f__w"
    };


    private boolean hasNewWindowParam(String url) {
        for (String pattern : slideUrlPatterns) {
            // The loop only returns true for p__g=n__w, so this amounts to a contains check for
            // that single marker.
            if (containsText(url, pattern) && "p__g=n__w".equalsIgnoreCase(pattern)) { //강제 새창 처리
                return true;
            }
        }
        return false;
    }

    private boolean hasForceWindowParam(String url) {
        for (String pattern : slideUrlPatterns) {
            // Likewise this only returns true for p__g=f__w.
            if (containsText(url, pattern) && "p__g=f__w".equalsIgnoreCase(pattern)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getPlugInCode() {
        return 1012;
    }

    @Override
    public boolean isMatchedURL(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Strings that URLUtil.isValidUrl rejects, such as custom-scheme links, never match even
        // if they contain a marker.
        if (!URLUtil.isValidUrl(url)) {
            return false;
        }

        for (String pattern : slideUrlPatterns) {
            if (containsText(url, pattern)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean processURL(WebView view, String url, Object arg) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean result = false;
        // The force window takes precedence: a URL with both f__w and n__w goes to
        // SlideForceWindowActivity, uncleaned.
        if (hasForceWindowParam(url)) {
            Activity pa = parent.getParentActivity();
            Intent intent = new Intent(pa, SlideForceWindowActivity.class);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pa.startActivity(intent);
            result = true;
        } else {
            String cleanUrl = BrowserUtils.removeInAppParams(url);
            if (!hasNewWindowParam(url)) {
                view.loadUrl(cleanUrl);
                result = true;
            } else {
                // When jpReserved consumes the tap tag, nothing is loaded and result stays false.
                if (!jpReserved(view)) {
                    // Example: with 2 windows open a new one is opened; with 3 open, the cleaned
                    // URL loads in the current view instead.
                    if (SlideWindowManager.getInstance().getWindowCount() < 3) {
                        if (WebEngine.isNaverWebView()) {
                            // With the engine's own view, the current view is hidden before the
                            // new window opens.
                            view.onHide();
                        }
                        SlideWindowManager.getInstance().openUrl((FragmentActivity) parent.getParentActivity(), cleanUrl);
                        result = true;
                    } else {
                        view.loadUrl(cleanUrl);
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns true once per set tag: a "true" tag is reset to "false", so the next call returns
     * false.
     */
    private boolean jpReserved(WebView view) {
        String wasTaped = (String) view.getTag(R.id.tag_jp_was_taped_for_reload);
        if (wasTaped != null && "true".equals(wasTaped)) {
            view.setTag(R.id.tag_jp_was_taped_for_reload, "false");
            //reset 처리 <-- 중복 실행을 막기 위해 해당 tag가 존재하면 플러그인 처리 없이 리턴
            return true;
        }
        return false;
    }

    public static boolean containsText(String text, String value) {
        // TextUtils.indexOf gives -1 when the value is absent, so this is a plain substring test.
        return (TextUtils.indexOf(text, value) != -1);
    }

}
