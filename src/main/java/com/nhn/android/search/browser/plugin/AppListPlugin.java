/*
 * Reports to a web page, for a semicolon-separated list of Android packages, whether each is
 * installed and what its version name is. processURL takes the appPKList parameter, and
 * buildAppListJson looks up each entry through queryAppInfo and PackageManager and writes a JSON
 * array. The array is handed to a JavaScript callback evaluated in the WebView. The callback name
 * comes from getCallBackFn with code 1022, the same code used for matching.
 */
package com.nhn.android.search.browser.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import com.naver.android.common.keystore.KS;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class AppListPlugin extends WebServicePlugin {

    WebView webView = null;
    public IWebServicePlugin host = null;


    public AppListPlugin(IWebServicePlugin host) {
        this.host = host;
    }


    /**
     * Builds one object per entry: if only a.b is installed, at version 1.0, then "a.b;c.d"
     * becomes
     * [{"appPK":"a.b","installed":true,"version":"1.0"},{"appPK":"c.d","installed":false,"version":null}].
     */
    private String buildAppListJson(String targetPackages) throws Exception {

        StringBuilder jsonB = new StringBuilder();
        jsonB.append("[");

        // Only the whole list is trimmed; an empty entry, such as the middle one in "a;;b", still
        // yields an object reported as not installed, while split drops trailing empty entries.
        String[] appPKs = targetPackages.trim().split(";");
        int length = appPKs.length;
        for(int i = 0; i < length; ++i) {

            String packageName = appPKs[i];
            AppInfo appInfo = queryAppInfo(packageName);
            jsonB.append("{");
            //appPk 정보
            jsonB.append("\"").append("appPK").append("\"").append(":").append("\"").append(escapeJsString(packageName)).append("\"").append(",");
            //설치 여부
            jsonB.append("\"").append("installed").append("\"").append(":").append(appInfo.isInstalled()).append(",");
            //버전 정보
            jsonB.append("\"").append("version").append("\"").append(":");
            // A missing version is appended as the bare word null, which gives a JSON null rather
            // than a quoted string.
            if (!TextUtils.isEmpty(appInfo.getVersion())) {
                jsonB.append("\"").append(appInfo.getVersion()).append("\"");
            } else {
                jsonB.append(appInfo.getVersion());
            }

            jsonB.append("}");
            if(i< length-1) {jsonB.append(",");}
        }

        jsonB.append("]");
        return jsonB.toString();
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '.' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private AppInfo queryAppInfo(String packageString) {

        // Starts as not installed with no version, and only a successful lookup changes that; any
        // exception, including the one for an absent package, leaves these defaults.
        AppInfo appInfo = new AppInfo();

        if (this.host == null || TextUtils.isEmpty(packageString))
            return appInfo;

        try {
            Context context = this.host.getParentActivity();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageString.trim(), PackageManager.GET_META_DATA);

            if (packageString.equalsIgnoreCase(packageInfo.packageName)) {
                appInfo.setInstalled(true);
            } else {
                appInfo.setInstalled(false);
            }
            if (!TextUtils.isEmpty(packageInfo.versionName)) {
                appInfo.setVersion(packageInfo.versionName);
            }
        }
        catch (Exception e) {
            // do nothing.
        }

        return appInfo;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return isMatch(1022, KS.matchCode(1022, url));
    }


    @Override
    public boolean processURL(WebView webView, String url, Object paramsMap) {

        boolean isExecuted = false;

        try {

            // check url
            Uri uri = Uri.parse(url);
            String query = uri.getQueryParameter("appPKList");
            String callbackUrl = uri.getQueryParameter("callbackFn");
            String callbackFunc = null;

            callbackFunc = getCallBackFn(1022, uri.getHost());
            if(!TextUtils.isEmpty(callbackUrl) && !callbackUrl.equals(callbackFunc)) {
                CrashReporter.getInstance(AppHelper.getContext()).reportIssue("SCHEME_ISSUE_CALLBACK_URL = " + url + "\nCALLER_URL = " + webView.getOriginalUrl());
            }

            // An absent or empty appPKList calls no callback and leaves the link reported as not
            // handled.
            if (!TextUtils.isEmpty(query)) {
                String resultJson = buildAppListJson(query);
                if (!TextUtils.isEmpty(resultJson)) {

                    StringBuilder strbJS = new StringBuilder("javascript:");
                    strbJS.append(callbackFunc).append("(").append(resultJson).append(")");

                    String js = strbJS.toString();
                    CommonUtil.evaluateScript(webView, js);

                    isExecuted = true;
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return isExecuted;
    }


    /** Whether a package is installed, and its version name. */
    static class AppInfo {
        private boolean installed = false;
        private String version = null;

        boolean isInstalled() {
            return installed;
        }

        void setInstalled(boolean installed) {
            this.installed = installed;
        }

        String getVersion() {
            return version;
        }

        void setVersion(String version) {
            this.version = version;
        }
    }
}
