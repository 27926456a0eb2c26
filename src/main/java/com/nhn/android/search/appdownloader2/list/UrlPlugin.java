/*
 * Handles the app downloader's custom-scheme link inside the web view by ending the hosting
 * activity with an OK result that names the package to install.
 */
package com.nhn.android.search.appdownloader2.list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

/**
 * 앱 다운로더에서 연 상세 페이지의 naversearchapp://appdownloader 링크를 받아, 페이지를 닫고
 * 설치할 패키지(AUTO_START)를 다운로더로 돌려준다 (AppDownloaderActivity 의 요청코드 5001 결과).
 */
public class UrlPlugin extends WebServicePlugin {

    public UrlPlugin(IWebServicePlugin parent) {
        mParent = parent;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return url != null && url.startsWith("naversearchapp://appdownloader");
    }

    @Override
    public boolean processURL(WebView webView, String url, Object param) {
        Uri uri = Uri.parse(url);
        // autoInstall takes priority and packageName is read only when it is absent. If both are
        // missing, AUTO_START is still put, with a null value.
        String packageName = uri.getQueryParameter("autoInstall");
        if (packageName == null) {
            packageName = uri.getQueryParameter("packageName");
        }
        // The parent must already have an activity, because it is used straight away to set the
        // result and finish.
        Activity activity = mParent.getParentActivity();
        Intent data = new Intent();
        data.putExtra("AUTO_START", packageName);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        return true;
    }
}
