package com.nhn.android.search.ui.recognition.codesearch;

import android.app.Activity;

import com.nhn.android.search.browser.BrowserLauncher;

/**
 * Opens the search result page for a scanned or typed linear code in the in-app browser.
 */
public class CodeSearchManager {
    private final String code;
    private final boolean manual;

    public CodeSearchManager(String code, int type, boolean manual) {
        this.code = code;
        this.manual = manual;
    }

    public void getResultAndOpen(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BrowserLauncher.openSearchInAppBrowser(activity, code, manual ? "bcd.type" : "bcd.scan");
    }
}
