package com.nhn.android.search.ui.webengine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.nhn.android.log.Logger;
import com.nhn.android.search.naverwebengine.WebEngineVersions;

/**
 * Whether the separate web engine (package WebEngine.NAVER_WEBENGINE_PKGNAME) is installed and
 * unpacked, and loading it. Its runtime is not part of this build, so loading always fails and the
 * app falls back to the Android WebView.
 */
public class WebEngineChecker {
    private static final String TAG = "WebEngineChecker";
    private static Context appContext;
    private static boolean naverWebView;

    public interface CheckListener {
        void onLoaded();

        void onFailed();
    }

    public static void init(Context context, boolean isNaverWebView) {
        appContext = context.getApplicationContext();
        naverWebView = isNaverWebView;
    }

    /** The engine package is installed on the device. */
    public static boolean isAvailable() {
        return appContext != null && WebEngineVersions.getPackageVersion(appContext) != -1;
    }

    /** The engine's files have been unpacked into this app's storage. */
    public static boolean isXWalkInstalled() {
        return appContext != null && WebEngineVersions.hasInstalledAssets(appContext);
    }

    public void loadEngine(Activity activity, CheckListener listener) {
        Logger.w(TAG, "engine runtime not available (naver web view " + naverWebView + ")");
        if (listener != null) {
            listener.onFailed();
        }
    }

    /** Logs which WebView the system provides, for the load-timeout report that follows. */
    public static void checkWebView(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo info = android.webkit.WebView.getCurrentWebViewPackage();
            Logger.w(TAG, info == null ? "no WebView package" : info.packageName + " " + info.versionName);
        }
    }
}
