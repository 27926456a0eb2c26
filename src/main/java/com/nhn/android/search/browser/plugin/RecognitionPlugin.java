/*
 * Dispatches naversearchapp: URLs by host. appdownloader opens a download screen or a service
 * page. inappbrowser opens a URL in a browser tab or the current page. main handles a
 * settings-cancel request, and apprunner launches an installed package. recognition starts
 * RecognitionActivity for a type name. Any other host without an apiName is handed to the system
 * as an ACTION_VIEW intent. processURL rejects other schemes, checks the version parameter, parses
 * the URL once into SchemeParams and runs the first matching branch. A failure in any branch is
 * printed and the URL is reported as unhandled.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.system.PkgRunner;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class RecognitionPlugin extends WebServicePlugin {
    /**
     * Host that marks a recognition request; SchemeParams and isNaverSearchAppUri both compare
     * against it.
     */
    public static String recognitionHost = "recognition";

    /**
     * Names looked up by handleRecognition. The index of the match selects a code in typeCodes.
     */
    static final String typeNames[] = {
            "voice", "voicerecg", "music", "qrcode", "searchbyimage", "japanese", "hanja"
    };

    /**
     * Codes exist only for the first six names: voice and voicerecg share 1, and japanese maps to
     * 5. The seventh name, hanja, has no code and is handled as a page load instead.
     */
    static final int typeCodes[] = {
            1,
            1,
            2,
            3,
            4,
            5,
    };

    /**
     * Set to the WebView of a URL stopped by the version check.
     */
    WebView webView = null;

    public RecognitionPlugin(IWebServicePlugin mParent) {
        this.mParent = mParent;
    }

    @Override
    public int getPlugInCode() {
        return 1002;
    }

    @Override
    public boolean isMatchedURL(String url) {
        // intent: URLs match here, but processURL returns false for them. The last two checks are
        // already covered by the naversearchapp: prefix.
        return (url.startsWith("intent:") || url.startsWith("naversearchapp:") || url.startsWith("naversearchapp://recognition") || url.startsWith("naversearchapp://apprunner"));
    }

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    // opens the store page of this app
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + mParent.getParentActivity().getPackageName()));
                    mParent.getParentActivity().startActivity(intent);
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }

        }

    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
    };


    /**
     * Install opens this app's store page. Cancel, or cancelling with back, dismisses the dialog.
     */
    private void showVersionDialog() {
        Activity parent = mParent.getParentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setMessage(parent.getText(R.string.error_message_scheme_option_normal));
        builder.setPositiveButton(R.string.install, clickListener);
        builder.setNegativeButton(R.string.cancel, clickListener);
        builder.setOnCancelListener(cancelListener);
        builder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
        builder.show();
    }


    /**
     * Only the fav_service_setting_cancel type acts: it goes back in the WebView if there is
     * history, otherwise it finishes the parent activity.
     */
    private void handleSettingCancel(WebView webView, String reqType) {
        // 설정에서 취소한 경우.
        if ("fav_service_setting_cancel".equalsIgnoreCase(reqType)) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else if (mParent != null) {
                mParent.getParentActivity().finish();
            }
        }
    }

    private void handleRecognition(WebView webView, String reqType, Uri schemeUri) {
        if (reqType != null) {
            Activity activity = mParent.getParentActivity();

            if (reqType != null) {
                int i = 0;
                // Case-insensitive match against typeNames. The first hit returns, and only a miss
                // on every name shows the unsupported toast.
                for (i = 0; i < typeNames.length; i++) {
                    if (typeNames[i].equalsIgnoreCase(reqType)) {
                        // Indices 0 to 5 have codes: qrcode at index 3 starts RecognitionActivity
                        // with code 3 and request code 1001. Index 6, hanja, loads a writing page
                        // in the current WebView.
                        if (6 > i) {
                            Intent recIntent = new Intent(activity, RecognitionActivity.class);
                            recIntent.putExtra("extra_recog_type", typeCodes[i]);
                            if (schemeUri != null) {
                                recIntent.setData(schemeUri);
                            }
                            activity.startActivityForResult(recIntent, 1001);
                        } else {
                            webView.loadUrl("http://m.hanja.naver.com/html/mobile/hanja_writing.html#from_naverInApp");
                        }
                        return;
                    }
                }
                Toast.makeText(activity, "지원하지 않는 바로가기 메뉴입니다", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * target picks how targetUrl opens. replace uses REPLACE mode; new, popup, any other value or
     * no value use ADD. inpage loads the URL in the current WebView when isValidUrl accepts it and
     * never opens a tab. A null targetUrl opens nothing.
     */
    private void openInAppBrowser(WebView webView, String targetUrl, String paramTarget) {
        MultiWebViewMode mode = MultiWebViewMode.ADD;
        if (paramTarget != null) {
            if (paramTarget.equalsIgnoreCase("new")) {
                mode = MultiWebViewMode.ADD;
            } else if (paramTarget.equalsIgnoreCase("replace")) {
                mode = MultiWebViewMode.REPLACE;
            } else if (paramTarget.equalsIgnoreCase("inpage")) {
                mode = MultiWebViewMode.ADD;
                if (isValidUrl(targetUrl)) {
                    webView.loadUrl(targetUrl);
                }
                return;
            } else if (paramTarget.equalsIgnoreCase("popup")) {
                mode = MultiWebViewMode.ADD;
            }
        }
        if (targetUrl != null) {
            BrowserLauncher.openInAppBrowser(mParent.getParentActivity(), targetUrl, mode);
        }
    }

    /**
     * Stricter than SchemeParams: scheme and host must match exactly, including case.
     */
    public static boolean isNaverSearchAppUri(Uri uri) {
        return ((uri.getScheme() != null) && (uri.getScheme().equals("naversearchapp")) &&
                (uri.getHost() != null) && (uri.getHost().equals(recognitionHost)));
    }

    @Override
    public boolean processURL(WebView webView, String url, Object extraData) {

        Activity activity = mParent.getParentActivity();
        try {
            Uri schemeUri = Uri.parse(url);
            if (!url.startsWith("naversearchapp:")) {
                return false;
            }

            // A version above 25 shows the update dialog and consumes the URL without dispatching
            // it.
            if (!checkVersion(url)) {
                this.webView = webView;
                return true;
            }

            // With a null host, only the final ACTION_VIEW branch can run, and only when apiName
            // is absent.
            SchemeParams params = new SchemeParams(this, schemeUri);
            if (params.host != null && params.host.equalsIgnoreCase("appdownloader")) {
                handleAppDownloader(schemeUri);
            } else if (params.host != null && params.host.equalsIgnoreCase("inappbrowser")) {
                openInAppBrowser(webView, params.targetUrl, params.target);
            } else if (params.host != null && params.host.equalsIgnoreCase("main")) {
                handleSettingCancel(webView, params.mainRequest);
            } else if (params.host != null && params.host.equalsIgnoreCase("apprunner")) {
                String pkgName = schemeUri.getQueryParameter("pkgName");
                String checkInstall = schemeUri.getQueryParameter("checkInstall");
                if (!TextUtils.isEmpty(pkgName)) {
                    // A non-empty checkInstall passes false as the third argument; an absent one
                    // passes true. A false result from startPackage shows a failure toast.
                    if (!PkgRunner.startPackage(activity, pkgName, !TextUtils.isEmpty(checkInstall) ? false : true)) {
                        AppHelper.showToast("해당 앱을 실행하지 못했습니다.", Toast.LENGTH_LONG);
                    }
                }
            } else if (params.recognitionType != null) {
                handleRecognition(webView, params.recognitionType, schemeUri);
            } else if (params.apiName == null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, schemeUri));
            }

        } catch (Throwable e) {
            // Any failure, such as a non-numeric version or a missing activity, leaves the URL
            // unhandled.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns false only for a version above 25, after showing the dialog; an absent version
     * passes. Integer.valueOf throws on text such as 2a, and processURL catches it.
     */
    private boolean checkVersion(String url) {
        boolean res = true;
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        String inappVersion = uri.getQueryParameter("version");
        if (inappVersion != null) {
            if (Integer.valueOf(inappVersion) > 25) {
                showVersionDialog();
                res = false;
            }
        }

        return res;
    }

    /**
     * Parses the URI again. A serviceUrl opens that page in the in-app browser with 3100.
     * Otherwise AppDownloaderActivity starts with request code 3000, carrying packageName, the
     * autoInstall text as AUTO_START, and launchScheme as app_scheme when present.
     */
    private void handleAppDownloader(Uri schemeUri) {
        if (schemeUri != null) {
            Activity activity = mParent.getParentActivity();
            SchemeParams params = new SchemeParams(this, schemeUri);
            if (params.serviceUrl != null) {
                BrowserLauncher.openInAppBrowser(activity, params.serviceUrl, 3100);
            } else {
                Intent intent = new Intent(activity, AppDownloaderActivity.class);
                intent.putExtra("packageName", params.packageName);
                intent.putExtra("serviceUrl", params.serviceUrl);
                intent.putExtra("AUTO_START", params.autoStart);

                String scheme = schemeUri.getQueryParameter("launchScheme");
                if (!TextUtils.isEmpty(scheme)) {
                    intent.putExtra("app_scheme", scheme);
                }
                activity.startActivityForResult(intent, 3000);
            }
        }
    }


    /**
     * The parts of a naversearchapp: link that processURL dispatches on.
     */
    static class SchemeParams {
        /**
         * Host exactly as Uri returns it. The dispatch in processURL compares it ignoring case.
         */
        final String host;
        final String apiName;
        final String recognitionType;
        final String targetUrl;
        final String target;
        final String mainRequest;
        final String packageName;
        final String serviceUrl;
        final String autoStart;

        SchemeParams(RecognitionPlugin plugin, Uri uri) {
            host = uri.getHost();
            apiName = uri.getQueryParameter("apiName");
            // Set only for the recognition host, so a type parameter on any other host is ignored.
            // mainRequest below follows the same rule for the main host.
            recognitionType = recognitionHost.equalsIgnoreCase(host) ? uri.getQueryParameter("type") : null;
            targetUrl = uri.getQueryParameter("url");
            target = uri.getQueryParameter("target");
            mainRequest = "main".equalsIgnoreCase(host) ? uri.getQueryParameter("type") : null;
            packageName = uri.getQueryParameter("packageName");
            serviceUrl = uri.getQueryParameter("serviceUrl");
            // Raw autoInstall text, passed on without parsing.
            autoStart = uri.getQueryParameter("autoInstall");
        }
    }
}
