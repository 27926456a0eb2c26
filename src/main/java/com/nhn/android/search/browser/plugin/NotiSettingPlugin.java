package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.log.Logger;
import com.nhn.android.search.setup.SetupNotiServiceActivity;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

/**
 * naverapp://notisetting?url=... 스키마를 받아 알림 설정 화면을 띄운다.
 */
public class NotiSettingPlugin extends WebServicePlugin {

    private static String settingPath = "notisetting";
    private static String appScheme = "naverapp";
    public IWebServicePlugin listener = null;

    public NotiSettingPlugin(IWebServicePlugin listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean isMatchedURL(String url) {
        if (url != null) {
            // This is a prefix match only, so anything after the path, such as a query string,
            // still matches.
            if (url.startsWith(appScheme + "://" + settingPath) == true) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean processURL(WebView webView, String url, Object hostObject) {
        try {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }

            Context context = webView.getContext();
            String inUrl = uri.getQueryParameter("url");

            // An invalid or missing url parameter still returns true, so the scheme is consumed
            // without opening anything.
            if (isValidUrl(inUrl)) {
                Intent notiServiceActivity = new Intent(context, SetupNotiServiceActivity.class);
                notiServiceActivity.putExtra("extra_fromsetting", false);
                notiServiceActivity.putExtra("extra_baseloadurl", inUrl);
                ((Activity) context).startActivityForResult(notiServiceActivity, 7);
            }

            return true;
        } catch (Exception e) {
            // Any exception, such as a context that fails the Activity cast, is logged and the URL
            // is reported as not handled.
            Logger.printStackTrace(e);
        }
        return false;
    }
}
