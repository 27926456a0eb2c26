package com.nhn.android.search.browser.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.URLUtil;

import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.pushserivce.PushConfigRequestBuilder;
import com.nhn.android.search.dao.pushserivce.PushServiceBaseConnector;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.notification.PushPlatform;
import com.nhn.android.system.DeviceID;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import java.net.URLDecoder;

/**
 * naversearchapp://devicetoken?url=... 스키마를 받아 url 에 푸시/디바이스 정보를 붙여 로드한다.
 */
public class PushParamPlugin extends WebServicePlugin {

    // deviceinfo 값을 추가함
    // naversearchapp://devicetoken?url={인웹URL} - 순서는 상관없음
    private static String deviceTokenPath = "devicetoken";
    private static String appScheme = "naversearchapp";
    public IWebServicePlugin listener = null;

    public PushParamPlugin(IWebServicePlugin listener) {
        super();
        this.listener = listener;
    }

    /**
     * Falls back to the hard-coded version string when the package manager cannot find this
     * package.
     */
    private String getAppVersion(Context context) {
        String appVersion = "4.8.0";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    @Override
    public boolean isMatchedURL(String url) {
        if (url != null) {
            if (url.startsWith(appScheme + "://" + deviceTokenPath) == true) {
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
            String inUrl = uri.getQueryParameter("url");
            // The incoming url is checked with the platform URLUtil; the built URL is checked
            // again with isValidUrl before loading.
            if (URLUtil.isValidUrl(inUrl)) {
                // All lookups use the application context, not the web view's.
                Context appContext = SearchApplication.getAppContext();
                String platformName = PushPlatform.getPlatformName(PushDataManager
                        .getRegisteredPushPlatform());
                PushServiceBaseConnector.RequestParam params = PushConfigRequestBuilder.createDeviceTokenParam(
                        PushDataManager.getUuid(appContext),
                        "APG00012", platformName,
                        PushDataManager.getDeviceToken(appContext),
                        DeviceID.getUniqueDeviceId(appContext),
                        LoginManager.getInstance().getUserId(),
                        getAppVersion(appContext));

                // deviceinfo 를 같이 추가한다.
                params.addParam(PushConfigRequestBuilder.deviceInfoKey,
                        PushConfigRequestBuilder.getDeviceInfoJson(appContext));

                Uri.Builder builder = Uri.parse(inUrl).buildUpon();
                // appendQueryParameter percent-encodes each value, so decoding first stops an
                // already-encoded value from being encoded twice. For example, a%20b is decoded to
                // "a b" and written back as a%20b.
                for (int i = 0; i < params.size(); i++) {
                    builder.appendQueryParameter(((NameValuePair) params.elementAt(i)).mName,
                            URLDecoder.decode(((NameValuePair) params.elementAt(i)).mValue, "UTF-8"));
                }

                final String loadUrl = builder.build().toString();
                if (isValidUrl(loadUrl) == true) {
                    webView.loadUrl(loadUrl);
                }
            }
            // true is returned even when the url parameter is invalid and nothing loads; only an
            // exception, such as a failing decode, yields false.
            return true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return false;
    }
}
