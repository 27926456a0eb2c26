/*
 * Answers a web page's question of whether a given Android package is installed. processURL reads
 * the appPK parameter and checkInstalled asks PackageManager for that package. The answer goes
 * back by evaluating javascript:callback(true) or javascript:callback(false) in the WebView.
 * Matching and the callback name both go through code 1021.
 */
package com.nhn.android.search.browser.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.naver.android.common.keystore.KS;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class AppInstalledPlugin extends WebServicePlugin {

    public IWebServicePlugin host = null;

    public AppInstalledPlugin(IWebServicePlugin host) {
        this.host = host;
    }

    /**
     * Returns the string "true" or "false" because it is spliced into the JavaScript call as a
     * boolean literal; a null host, an empty name, or a lookup that throws (as PackageManager does
     * for an absent package) all yield "false".
     */
    private String checkInstalled(String packageName) {
        String installed = "false";

        if (this.host == null || TextUtils.isEmpty(packageName))
            return installed;

        try {
            Context context = this.host.getParentActivity();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName.trim(),PackageManager.GET_META_DATA);

            if (packageName.equalsIgnoreCase(packageInfo.applicationInfo.packageName)) {
                installed = "true";
            }
        }
        catch (Exception e) {
            // do nothing.
        }

        return installed;
    }

    @Override
    public boolean isMatchedURL(String url) {

        return isMatch(1021, KS.matchCode(1021, url));
    }


    @Override
    public boolean processURL(WebView webView, String url, Object paramsMap) {

        boolean isExecuted = false;

        try {
            // check url
            Uri uri = Uri.parse(url);

            String packageName = uri.getQueryParameter("appPK");
            String callbackUrl = uri.getQueryParameter("callbackFn");
            String callbackFunc = null;

            // The callback name comes from getCallBackFn for the URL host, not from the callbackFn
            // parameter; a callbackFn that differs is only reported to CrashReporter.
            callbackFunc = getCallBackFn(1021, uri.getHost());
            if(!TextUtils.isEmpty(callbackUrl) && !callbackUrl.equals(callbackFunc)) {
                CrashReporter.getInstance(AppHelper.getContext()).reportIssue("SCHEME_ISSUE_CALLBACK_URL = " + url + "\nCALLER_URL = " + webView.getOriginalUrl());
            }

            // 확인한다.
            String result = this.checkInstalled(packageName);

            // callback
            StringBuilder builder = new StringBuilder("javascript:");
            // For example, an installed appPK with the callback name cb gives javascript:cb(true).
            builder.append(callbackFunc).append("(").append(result).append(")");
            String strJayvaScript = builder.toString();

            CommonUtil.evaluateScript(webView, strJayvaScript);

            isExecuted = true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return isExecuted;
    }
}
