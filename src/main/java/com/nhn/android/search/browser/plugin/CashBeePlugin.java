package com.nhn.android.search.browser.plugin;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.nhn.android.log.Logger;
import com.nhn.android.search.cachbee.CashBeeBrowser;
import com.nhn.android.search.cachbee.CashBeeInstallHelper;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class CashBeePlugin extends WebServicePlugin {

    public IWebServicePlugin parent = null;

    public CashBeePlugin(IWebServicePlugin parent) {
        this.parent = parent;
    }

    private static String schemeName = "naverapp";
    private static String cashBeeHost = "cashbeeurl";

    @Override
    public boolean isMatchedURL(String url) {
        if (url == null) {
            return false;
        } else if (url.startsWith(schemeName+"://"+cashBeeHost)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean processURL(WebView view, String url, Object arg) {
        String cashBeeUrl;
        try {
            Uri uri = Uri.parse(url);
            cashBeeUrl = uri.getQueryParameter("url");
            // A missing url parameter leaves cashBeeUrl null. Any exception from parsing or from
            // the helper is caught below and turns into false.
            boolean isSupportedCashBeeUrl = CashBeeInstallHelper.isSupportedUrl(Uri.parse(cashBeeUrl));
            if (isSupportedCashBeeUrl) {
                if (URLUtil.isHttpsUrl(cashBeeUrl)
                        || URLUtil.isHttpUrl(cashBeeUrl)) {
                    Intent intent = new Intent(parent.getParentActivity(), CashBeeBrowser.class);
                    intent.setData(Uri.parse(cashBeeUrl));
                    intent.putExtra("appID", "search");
                    // The result returns to the parent under request code 8000.
                    parent.startActivityForResultOnFr(intent, 8000);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Only an exception gives false. Unsupported or non-http targets still return true
            // without opening anything.
            return false;
        }
        return true;
    }
}
