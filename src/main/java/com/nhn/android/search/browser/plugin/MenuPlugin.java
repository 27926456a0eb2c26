/*
 * Offers to install or update an app named in the menu= parameter of URLs from trusted hosts. The
 * runnable splits a |-separated package list and checks which packages are installed. It then
 * shows a non-cancelable dialog whose button opens the store page of the first package. When the
 * current page is a mobile search results page, or extraData is Boolean true, the dialog appears
 * 300 ms later; otherwise it appears at once. For the search page, a script first goes back in
 * history if the page body is empty.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class MenuPlugin extends WebServicePlugin {
    public MenuPlugin(IWebServicePlugin mParent) {
        this.mParent = mParent;
    }

    @Override
    public int getPlugInCode() {
        return 1008;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return ServiceUrls.isTrustedHost(url);
    }

    @Override
    public boolean processURL(WebView webView, final String url, Object extraData) {
        final Activity activity = mParent.getParentActivity();
        // Returns false, leaving the URL unhandled, when there is no live activity to host the
        // dialog.
        if (activity == null || activity.isFinishing()) {
            return false;
        } else {
            String menuURL = null;
            // The runnable reads the text after the five characters of menu=, so for
            // ...menu=com.a|com.b the list is com.a and com.b.
            final int firstIndex = url.indexOf("menu=");
            // 결과가 없을경우
            boolean noResult = false;

            // A Boolean extra sets the no-result flag directly and leaves menuURL null, which
            // skips the search-page script below.
            if (extraData != null && extraData instanceof Boolean) {
                noResult = (Boolean) extraData;
            } else {
                menuURL = webView.getUrl();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again because the run may be delayed 300 ms, and the activity can
                    // finish in that time.
                    if (!activity.isFinishing()) {
                        String packageRegexp = url.substring(firstIndex + 5);
                        String[] packages = packageRegexp.split("\\|");


                        boolean isInstall = false;
                        // isInstall becomes true if any listed package is found; the loop does not
                        // stop at the first hit.
                        for (String _package : packages) {
                            try {
                                activity.getPackageManager().getPackageInfo(_package, 0);
                                isInstall = true;
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                        }

                        // opens the store page of the requested app
                        final Uri marketUri = Uri.parse("market://details?id=" + packages[0]);
                        DialogInterface.OnClickListener installListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Installed gives an update prompt with confirm and cancel. Not installed
                        // gives a conflict message with only a confirm button. Both confirm
                        // buttons open the store page.
                        if (isInstall) {
                            builder.setMessage(R.string._dialog_message_update_important);
                            builder.setPositiveButton(R.string.app_alert_title_good, installListener);
                            builder.setNegativeButton(R.string.app_alert_cancel, null);
                        } else {
                            builder.setMessage(R.string.intent_action_conflict_desc);
                            builder.setPositiveButton(R.string.dialog_common_confirm, installListener);
                        }
                        // Back and outside touches do not close the dialog, so it stays until a
                        // button is pressed.
                        builder.setCancelable(false);
                        builder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            };
            // m.search.naver.com 검색결과가 없을때
            if (!TextUtils.isEmpty(menuURL) && (menuURL.startsWith("https://m.search.naver.com/search.naver") || menuURL.startsWith("http://m.search.naver.com/search.naver"))) {
                // Goes back one history entry when the page has no body element, or when its body
                // text is whitespace only and shorter than 100 characters.
                String script = "javascript:" +
                        "(function () {\n" +
                        "    var backTo = false;\n" +
                        "    if (document.getElementsByTagName('body').length == 0) {\n" +
                        "        backTo = true;\n" +
                        "    }\n" +
                        "    if (document.getElementsByTagName('body').length > 0) {\n" +
                        "        var innerText = document.getElementsByTagName('body')[0].innerText;\n" +
                        "        if (innerText.length < 100 && innerText.trim().length == 0) {\n" +
                        "            backTo = true;\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    if (backTo) {\n" +
                        "        window.history.go(-1);\n" +
                        "    }\n" +
                        "})();";
                webView.loadUrl(script);
                // The search page case always takes the delayed path, which gives the script time
                // to run before the dialog appears.
                noResult = true;
            }
            if (noResult == true) {
                webView.postDelayed(runnable, 300);
            } else {
                runnable.run();
            }
            // Consumed whether the dialog was shown now or scheduled.
            return true;
        }
    }
}
