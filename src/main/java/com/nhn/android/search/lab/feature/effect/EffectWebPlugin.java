/*
 * Web plugin that catches links with its own scheme and host. When the EFFECT lab feature is on,
 * it logs like or comment events and hides the running effect in the screen that hosts the page.
 * Every URL passed to processURL returns true, whether or not the feature is on.
 */
package com.nhn.android.search.lab.feature.effect;

import android.content.Context;
import android.net.Uri;

import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class EffectWebPlugin extends WebServicePlugin {

    private static String urlScheme = "exampleapp";
    private static String urlHost = "effectLike";

    private final String likeType = "like";
    private final String commentType = "comment";


    public EffectWebPlugin(IWebServicePlugin parent) {
        mParent = parent;
    }

    @Override
    public boolean isMatchedURL(String url) {
        // This is a prefix match, so any path or query after the host also matches.
        if (url != null && url.startsWith(urlScheme + "://" + urlHost))
            return true;

        return false;
    }

    @Override
    public boolean processURL(WebView webview, String url, Object data) {
        boolean ret = true;
        // The parent activity is preferred, and the web view's context is the fallback.
        Context context = mParent.getParentActivity();

        if (context == null) {
            context = webview.getContext();
        }

        if (url != null && FeatureLabManager.getInstance().isTurnedOn("EFFECT")) {
            Uri schemeUri = Uri.parse(url);
            // The type query parameter decides logging: only "like" and "comment" are logged, as
            // in ?type=like. Any other type only hides the effect.
            String effectType = schemeUri.getQueryParameter("type");

            if (likeType.equals(effectType) || commentType.equals(effectType)) {
                EffectWebLog effectWebLog = new EffectWebLog(effectType);
                LabLogManager.getInstance().send(effectWebLog);
            }

            // Only these three screens are cast to EffectActivity and asked to hide the effect;
            // any other context is left alone.
            if (context instanceof MainActivity || context instanceof InAppBrowserActivity || context instanceof SlideWindowActivity) {
                EffectActivity activity = (EffectActivity) context;
                activity.hideEffect();
            }

        }

        return ret;
    }
}
