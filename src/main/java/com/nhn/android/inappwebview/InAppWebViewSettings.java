package com.nhn.android.inappwebview;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nhn.webkit.WebSettings;

/**
 * The platform WebSettings seen as com.nhn.webkit.WebSettings, plus the app's user agent key.
 */
public class InAppWebViewSettings implements WebSettings {
    final android.webkit.WebSettings mSettings;

    public InAppWebViewSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    /**
     * The token that names this app in a user agent, e.g. "NAVER(inapp; search; 100; 8.9.3)".
     * naverWebView marks pages shown by the Naver web engine; extra, when given, is appended as
     * one more field.
     */
    public static String getNaverUserAgentKey(Context context, String service, boolean naverWebView, String extra) {
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            // unknown package: version fields stay empty
        }
        StringBuilder sb = new StringBuilder("NAVER(inapp; ");
        sb.append(service).append("; ").append(versionCode).append("; ").append(versionName);
        if (naverWebView) {
            sb.append("; nwebview");
        }
        if (extra != null) {
            sb.append("; ").append(extra);
        }
        return sb.append(")").toString();
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    @Override
    public void setUserAgentString(String ua) {
        mSettings.setUserAgentString(ua);
    }

    @Override
    public String getUserAgentString() {
        return mSettings.getUserAgentString();
    }

    @Override
    public void setCacheMode(int mode) {
        mSettings.setCacheMode(mode);
    }

    @Override
    public int getCacheMode() {
        return mSettings.getCacheMode();
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        mSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setSupportZoom(boolean enabled) {
        mSettings.setSupportZoom(enabled);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        mSettings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        mSettings.setUseWideViewPort(use);
    }

    @Override
    public void setBlockNetworkImage(boolean block) {
        mSettings.setBlockNetworkImage(block);
    }

    @Override
    public int getTextZoom() {
        return mSettings.getTextZoom();
    }

    @Override
    public void setTextZoom(int textZoom) {
        mSettings.setTextZoom(textZoom);
    }

    /**
     * The platform engine has no custom font; only the Naver engine applies one.
     */
    @Override
    public void setCustomFont(String path) {
    }
}
