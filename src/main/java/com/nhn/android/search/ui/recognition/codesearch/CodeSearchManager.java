package com.nhn.android.search.ui.recognition.codesearch;

import android.app.Activity;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;
import com.nhn.android.search.lab.FeatureLabManager;

/**
 * Opens the search result page for a scanned or typed linear code in the in-app browser, and keeps
 * the code with its result page in the barcode history (type 1), as the QR result screen does for
 * QR codes.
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
        String sm = manual ? "bcd.type" : "bcd.scan";
        BarcodeHistoryItem item = new BarcodeHistoryItem(1, code, code);
        item.setAdditionalData2(BrowserLauncher.buildSearchUrl(code, sm));
        if (!FeatureLabManager.getInstance().isTurnedOn("SECRET")) {
            BarcodeHistoryDao.addItem(item);
        }
        BrowserLauncher.openSearchInAppBrowser(activity, code, sm);
    }
}
