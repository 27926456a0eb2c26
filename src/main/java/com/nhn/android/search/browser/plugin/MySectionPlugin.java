/*
 * Shows an add-section popup for URLs under either of two mysection scheme prefixes. processURL
 * first checks the inappVersion query value. Version 1 goes on to MySectionManager.createAddPopup.
 * A higher version shows an update dialog that leads to the store page, and a lower one is logged
 * and reported. The popup is shown on the parent activity and given the view stored by
 * setContentView.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup;
import com.nhn.android.search.lab.feature.mysection.MySectionManager;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class MySectionPlugin extends WebServicePlugin {

    private View contentView;

    /**
     * True only when the URL starts with the prefix: TextUtils.indexOf returns 0 there and -1 when
     * the prefix is absent.
     */
    private boolean isNaverAppScheme(String url) {
        return (TextUtils.indexOf(url, "naverapp://mysection")) == 0;
    }

    private boolean isNaverSearchAppScheme(String url) {
        return (TextUtils.indexOf(url, "naversearchapp://mysection")) == 0;
    }

    /**
     * Any URL not in the naverapp form is reported as the search-app scheme.
     */
    private MySectionAddPopup.LaunchedBy getLaunchedBy(String url) {
        return isNaverAppScheme(url) ? MySectionAddPopup.LaunchedBy.NAVER_SCHEME : MySectionAddPopup.LaunchedBy.NAVER_SEARCH_SCHEME_IN_NAVERAPP;
    }

    public MySectionPlugin(IWebServicePlugin mParent) {
        this.mParent = mParent;
    }

    @Override
    public int getPlugInCode() {
        return PLUGIN_MY_PANEL;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return (TextUtils.isEmpty(url) == false && (isNaverAppScheme(url) || isNaverSearchAppScheme(url)));
    }

    // Returns true when the scheme version does not match the app's version (1).
    private boolean checkSchemeVersion(String uriString) {
        boolean res = false;
        // inappVersion=2 gives an update dialog, and inappVersion=0 gives a log entry and a crash
        // report. Both return true, which stops processURL from showing the popup.
        int version = getInappVersion(uriString);
        if (version == 1) {
            res = true;
        } else if (version > 1) {
            showUpdateDialog();
        } else {
            Logger.d("MyPanelPlugIn", "MYPAN_INTERNAL_SCHEME_VERSION_ERR from scheme Ver=" + version + " app static Ver=" + 1);
            CrashReporter.getReporter(mParent.getParentActivity()).report("MYPAN_INTERNAL_SCHEME_VERSION_ERR from scheme Ver=" + version + " app static Ver=" + 1);
        }
        return !res;
    }

    /**
     * An absent or empty value counts as version 1. A non-numeric value is logged and also leaves
     * version at 1, so such URLs proceed.
     */
    private int getInappVersion(String schemeData) {
        Uri uri = Uri.parse(schemeData);
        String verStr = uri.getQueryParameter("inappVersion");
        int version = 1;
        if (TextUtils.isEmpty(verStr)) {
            return 1;
        }
        try {
            version = Integer.parseInt(verStr);
        } catch(Throwable e) {
            Logger.e("MyPanelPlugIn", e.getMessage(), e);
        }
        return version;
    }

    @Override
    public boolean processURL(WebView webView, String url, Object extraData) {
        // Falls back to the WebView's context when there is no parent activity. That context is
        // later cast to Activity, so it must be one.
        Context context = mParent.getParentActivity();
        if (context == null) {
            context = webView.getContext();
        }
        if (!checkSchemeVersion(url)) {
            MySectionAddPopup.AddPopupParams params = MySectionManager.createAddPopup(context, url, getLaunchedBy(url));
            // createAddPopup returns null for a URL it cannot turn into popup parameters. That
            // case is only reported, together with the whole URL.
            if (params != null) {
                MySectionAddPopup addPopup = new MySectionAddPopup();
                addPopup.showPopup((Activity) context, params, contentView);
            } else {
                CrashReporter.getReporter(AppHelper.getContext()).report("MY_SECTION_NOT_VALID_IN_SCHEME scheme=" + url);
            }
        }

        // Consumed in every case, including a version mismatch.
        return true;
    }

    /**
     * Shared by both update-dialog buttons: positive opens the store page of this app's own
     * package, and negative only dismisses.
     */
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

    /**
     * Reads the parent activity directly, so the parent activity must be non-null whenever a
     * higher version arrives.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mParent.getParentActivity());
        builder.setTitle(R.string.warning_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setMessage(mParent.getParentActivity().getText(R.string.error_message_scheme_option_normal));
        builder.setPositiveButton(R.string.install, clickListener);
        builder.setNegativeButton(R.string.cancel, clickListener);
        builder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
        builder.show();
    }

    /**
     * Until this is called, null is passed to showPopup as the view.
     */
    public void setContentView(View view) {
        contentView = view;
    }
}
