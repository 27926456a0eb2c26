package com.nhn.android.search.ui.webengine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.search.naverwebengine.NaverWebViewUpdateActivity;
import com.nhn.android.search.naverwebengine.WebEngineVersions;
import com.nhn.webkit.WebEngine;

/**
 * Settings and downloads of the separate web engine. The engine runtime itself is not part of
 * this build: nothing is ever loaded, so there is nothing to host, release or keep over a restart.
 */
public class WebEngineHelper {
    public String downloadUrl;
    public String packageName = WebEngine.NAVER_WEBENGINE_PKGNAME;

    public interface WebEngineListener {
        void startDownload(String packageName, String url);

        void onError(String desc);
    }

    public interface LoadListener {
        void onUpdateChecked();

        void onUpdateCheckFailed(int result);
    }

    public static void init(Activity activity, ViewGroup webViewWrapper) {
    }

    public static void releaseEngine(Context context) {
        WebEngine.setState(WebEngine.STATE_UNKNOWN);
    }

    public static void prepareRestart(Activity activity, boolean restart) {
    }

    public static void disableEngine(Context context) {
        WebEngineVersions.saveEnabled(context, false);
    }

    public static void setEnabled(Activity activity, boolean enabled) {
        WebEngineVersions.saveEnabled(activity, enabled);
    }

    /** Turns the engine on; download asks for its package first. */
    public static void setEnabledAndDownload(Context context, boolean download) {
        WebEngineVersions.saveEnabled(context, true);
        if (download) {
            Intent intent = new Intent(context, NaverWebViewUpdateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Forgets the unpacked engine version, so the next update unpacks it again. */
    public static void resetWebEngine(Context context) {
        WebEngineVersions.saveInstalledVersion(context, -1);
    }

    /** Unpacked files that match the installed package count as checked; 3 is the failure code. */
    public static void checkUpdate(Context context, LoadListener listener) {
        if (WebEngineVersions.isSavedVersionCurrent(context)) {
            listener.onUpdateChecked();
        } else {
            listener.onUpdateCheckFailed(3);
        }
    }

    public static void showDownloadDialog(Activity activity, boolean force) {
        activity.startActivity(new Intent(activity, NaverWebViewUpdateActivity.class));
    }

    /** -1: no network, -2: no writable storage, 0: a download can start. */
    public static int getDownloadState() {
        Context context = com.nhn.android.search.AppHelper.getContext();
        try {
            if (!NetworkState.isWifiConnected(context) && !NetworkState.isDataConnected(context)) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -2;
        }
        return 0;
    }

    public static void openConnectionSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static void openStorageSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }

    /** Opens the engine package's store page, or downloadUrl when one is set. */
    public void download(Activity activity, WebEngineListener listener) {
        String url = downloadUrl != null ? downloadUrl : "market://details?id=" + packageName;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            listener.startDownload(packageName, url);
        } catch (ActivityNotFoundException e) {
            listener.onError(e.getMessage());
        }
    }
}
