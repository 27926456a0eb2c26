package com.nhn.android.search.browser.language.translation;

import android.app.Activity;
import android.text.TextUtils;

import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.browser.language.SupportedLanguage;
import com.nhn.android.search.browser.language.TranslationManager;
import com.nhn.webkit.WebView;

/**
 * State of the page translation of one WebView: whether it is on, for which languages and page,
 * and whether the translated text or the original is shown. The translating itself is the page's
 * script naverAppTranslation (asset naverapp_translation.min.js, loaded into the page with each
 * translate call): it asks the translator page (ConfigManager key "translator") for the current URL
 * with source and target, and shows the answer in place; this class only switches it.
 */
public class TranslationPopupManager {

    static final String TRANSLATOR_PAGE = "https://translate.portal.example/page";

    private Activity activity;
    private WebView webView;
    private boolean active = false;
    private boolean paused = false;
    private boolean ready = false;
    private SupportedLanguage source;
    private SupportedLanguage target;
    private String translatedUrl;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Returns true when the state changed, i.e. the popup UI has to follow.
     */
    public boolean setTranslationEnabled(boolean enabled, SupportedLanguage source, SupportedLanguage target) {
        if (enabled) {
            this.source = source;
            this.target = target != null ? target : SupportedLanguage.KOREAN;
        }
        if (active == enabled) {
            return false;
        }
        active = enabled;
        paused = false;
        ready = false;
        translatedUrl = enabled && webView != null ? webView.getUrl() : null;
        if (enabled) {
            translate();
        } else {
            runScript("restore()");
        }
        return true;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The page the translation was started on, and pages reloaded from it, are the translated ones.
     */
    public boolean isTranslatedUrl(String url) {
        return active && !TextUtils.isEmpty(url) && url.equals(translatedUrl);
    }

    public boolean isTranslationReady() {
        return active && ready;
    }

    public void translateAutomatically() {
        if (active) {
            translate();
        }
    }

    /** The guide's translation button: shows the translated text again. */
    public void showTranslation() {
        if (active && paused) {
            paused = false;
            translate();
        }
    }

    /** The guide's original button: shows the original text while translation stays on. */
    public void showOriginal() {
        if (active && !paused) {
            paused = true;
            runScript("restore()");
        }
    }

    private void translate() {
        String from = source != null ? source.mOriLangOnJS : "";
        String js = TranslationManager.readAssetScript(activity, webView, "naverapp_translation.min.js");
        ready = js != null;
        if (ready) {
            webView.loadUrl(js + "naverAppTranslation.page=\"" + ConfigManager.getInstance().getString("translator", TRANSLATOR_PAGE)
                    + "\";naverAppTranslation.translate(\"" + from + "\", \"" + target.mOriLangOnJS + "\");");
        }
    }

    private boolean runScript(String call) {
        if (webView == null || activity == null) {
            return false;
        }
        webView.loadUrl("javascript:if (typeof(naverAppTranslation) != \"undefined\") { naverAppTranslation." + call + "; }");
        return true;
    }
}
