/*
 * Drives page-language detection and translation for one web view. Page and URL events schedule a
 * DOM poll, and the page answers through the JavaScript bridge. A ready DOM leads to a language
 * check, and a recognized language leads to a guide popup or straight to translation. Deferred
 * steps run on one Handler, with the latest poll, check and language task kept in fields so that a
 * newer URL can cancel older work. Callbacks for any URL other than currentUrl are dropped. Flags
 * set before the page is ready are consumed by onDomReady in a fixed order.
 */
package com.nhn.android.search.browser.language;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.nhn.android.search.browser.language.dictionary.ToolTipBalloon;
import com.nhn.android.search.browser.language.dictionary.ToolTipManager;
import com.nhn.android.search.browser.language.translation.TranslationDialog;
import com.nhn.android.search.browser.language.translation.TranslationPopupManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.webkit.WebChromeClient;
import com.nhn.webkit.WebView;

import java.io.InputStream;
import java.net.URLDecoder;

public class TranslationManager {

    /**
     * Hosts are matched by substring, so any host containing an entry matches.
     * detectLanguageByHost tries the lists in its own order.
     */
    private static final String[] JAPANESE_DOMAINS = { "google.co.jp", "pixiv.net" };
    private static final String[] CHINESE_CN_DOMAINS = { "youku.com", "baidu.com", "weibo.cn" };
    private static final String[] CHINESE_TW_DOMAINS = { "intl.taobao.com", "h5.m.taobao.com" };
    private static final String[] ENGLISH_DOMAINS = { "shopbop.com" };

    private ToolTipManager toolTipManager = null;
    private TranslationPopupManager popupManager = null;
    private LanguageGuideLayout ui = null;
    private Handler handler = null;
    private WebView webView = null;
    private Activity activity = null;

    WebChromeClient chromeClient = null;

    public interface TranslationStateListener {
        public void onStateChanged(boolean enabled);
    }
    private TranslationStateListener listener;

    /**
     * URL that reloadIfNeeded reloaded. onUrlChanged skips detection when this URL comes back and
     * forgets it on any other URL.
     */
    private String lastUrl;
    /**
     * URL of the page now loading or shown. Callbacks and scheduled steps carrying any other URL
     * are ignored.
     */
    private String currentUrl;
    /**
     * URL for which onDomReady already started a deferred language step. scheduleCheck and
     * onUrlChanged start no new detection for it.
     */
    private String pendingUrl;

    private PendingCheckTask checkTask;
    private PendingPollTask pollTask;
    private PendingLanguageTask languageTask;

    SupportedLanguage sourceLanguage;
    SupportedLanguage targetLanguage;
    /**
     * Set by setLanguageByCode. Together with pendingLanguageMatch and translationRequested, it
     * records what onDomReady should do once the DOM is ready, checked in that order.
     */
    boolean hasPendingLanguage;

    boolean pendingLanguageMatch;
    boolean translationRequested;

    TranslationDialog translateDialog;

    private boolean translateEnabled;
    private boolean toolTipEnabled;

    TranslationJsBridge jsBridge;

    /**
     * Reused for every post; each checks the manager's state when it runs rather than when it was
     * posted.
     */
    public Runnable recheckTask;
    public Runnable checkLanguageTask;

    public TranslationManager() {
        chromeClient = null;

        lastUrl = null;
        currentUrl = null;
        pendingUrl = null;

        checkTask = null;
        pollTask = null;
        languageTask = null;

        sourceLanguage = null;
        targetLanguage = null;
        hasPendingLanguage = false;

        pendingLanguageMatch = false;
        translationRequested = false;

        translateDialog = null;

        jsBridge = null;

        recheckTask = new RecheckRunnable(this);
        checkLanguageTask = new CheckLanguageRunnable(this);

        translateEnabled = true;
        toolTipEnabled = true;

        // Handler() binds to the looper of the constructing thread, so every deferred step runs on
        // that thread.
        this.handler = new Handler();
        this.toolTipManager = new ToolTipManager();
        this.popupManager = new TranslationPopupManager();
    }

    /**
     * Creates the bridge on first use and returns the same instance afterwards.
     */
    public TranslationJsBridge getJsBridge() {
        if (jsBridge == null) {
            jsBridge = new TranslationJsBridge(this);
        }

        return jsBridge;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;

        toolTipManager.setActivity(activity);
        popupManager.setActivity(activity);
    }

    /**
     * Posts with no delay instead of running inline, so the language step runs after the current
     * callback returns. An earlier language task still queued is removed first. Nothing happens
     * without a ui.
     */
    public void scheduleLanguage(SupportedLanguage language) {
        if (this.ui == null || this.handler == null) {
            return;
        }
        if (this.languageTask != null) {
            this.handler.removeCallbacks(this.languageTask);
        }
        this.languageTask = new PendingLanguageTask(this, language);
        this.handler.postDelayed(this.languageTask, 0L);
    }

    public void startTranslation(SupportedLanguage source, SupportedLanguage target) {
        // Marks the translation as requested, so onUrlChanged and onDomReady treat the next ready
        // translated page as a translation to show. reloadIfNeeded below is given true, which
        // never reloads.
        this.translationRequested = true;

        if (ui != null) {
            this.ui.setLanguage(source);
        }

        this.sourceLanguage = source;
        this.targetLanguage = target;

        setMultipleWindows(true);

        if (this.popupManager.setTranslationEnabled(true, source, target)) {
            if (this.ui != null) {
                this.ui.showTranslationMode();
            }
        }

        reloadIfNeeded(true, false);

        setTranslateState(false);
    }

    public void setListener(TranslationStateListener listener) {
        this.listener = listener;
    }

    public void setToolTipCallback(ToolTipBalloon callback) {
        toolTipManager.setToolTipBalloon(callback);
    }

    public void setUi(LanguageGuideLayout ui) {
        this.ui = ui;
    }

    public void setChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        toolTipManager.setWebView(webView);
        popupManager.setWebView(webView);
    }

    public void setShowToolTip(boolean show) {
        toolTipManager.toolTipEnabled = show;
    }

    public void showToolTip(String language, String url, String top, String bottom, String left, String right) {
        this.toolTipManager.showToolTip(language, url, top, bottom, left, right);
    }

    /**
     * An empty URL is ignored. A pending poll for the same URL is kept when delay is positive, so
     * the repeated 5-second polls from onPageStart and checkDomStatus do not restart the wait.
     * With delay 0 a new poll is posted at once. A pending poll for another URL is cancelled. A
     * new poll is posted only when url matches currentUrl, so polls for a page already left are
     * dropped.
     */
    public void schedulePoll(String url, long delay, int pass)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        PendingPollTask task = this.pollTask;

        this.pollTask = null;

        if (task != null && task.isPending())
        {
            if (!url.equals(task.url))
            {
                task.cancel();

                this.handler.removeCallbacks(task);
            }
            else if (delay > 0)
            {
                this.pollTask = task;

                return;
            }
        }

        if (isSameUrl(this.currentUrl, url))
        {
            task = new PendingPollTask(this, url, pass);

            this.pollTask = task;

            this.handler.postDelayed(task, delay);
        }
    }

    /**
     * Uses the same keep-or-cancel rule as schedulePoll. A check is then posted only for the
     * current URL, and only when onDomReady has not already started a step for it. cancelPending
     * also stops the outstanding poll, since the check replaces further polling. For example,
     * checkDomStatus with three frames calls this with 5000 ms, which sets longDelay.
     */
    public void scheduleCheck(String url, long delay) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        PendingCheckTask task = this.checkTask;

        this.checkTask = null;
        if ((task != null) && (task.isPending())) {
            if (!url.equals(task.url)) {
                task.cancel();
                this.handler.removeCallbacks(task);
            }
            else if (delay > 0) {
                this.checkTask = task;
                return;
            }

        }

        if ((isSameUrl(this.currentUrl, url)) && (!isSameUrl(this.pendingUrl, url))) {
            cancelPending();

            task = new PendingCheckTask(this, url);

            if (delay >= 5000L) {
                task.longDelay = true;
            }
            this.checkTask = task;
            this.handler.postDelayed(task, delay);
        }
    }

    /**
     * Returns the asset's text prefixed with javascript: so it can be passed to loadUrl. Returns
     * null when any argument is null or the asset cannot be opened or read. The buffer is sized
     * from available(), and new String decodes the bytes with the platform default charset.
     */
    public static String readAssetScript(Activity activity, WebView webView, String script) {
        if ((activity == null) || (webView == null) || (script == null)) return null;

        String js = null;

        InputStream input = null;
        try
        {
            input = activity.getAssets().open(script);

            byte[] buffer = new byte[input.available()];

            input.read(buffer);

            input.close();

            js = "javascript:" + new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null)
                try { input.close(); } catch (Exception ignored) {
                }
        }
        return js;
    }

    /**
     * Answers for a URL other than currentUrl are dropped. A code matching a language sets it as
     * source with Korean as target and schedules the language step. An empty or unmatched code
     * clears both languages, posts checkLanguageTask to switch off an active popup, and posts the
     * recheck that hides the guide.
     */
    public void onLanguageChecked(String language, String url)
    {
        if (!isSameUrl(this.currentUrl, url))
        {
            return;
        }

        if (!TextUtils.isEmpty(language))
        {
            SupportedLanguage lang = findLanguageByCode(language);

            this.sourceLanguage = lang;
            this.targetLanguage = SupportedLanguage.KOREAN;

            if (lang != null)
            {
                scheduleLanguage(lang);

                return;
            }
        }

        this.sourceLanguage = null;
        this.targetLanguage = null;

        if (isPopupActive())
        {
            this.handler.post(this.checkLanguageTask);
        }

        scheduleRecheck();
    }

    /**
     * Acts only when the first argument is false, which callers pass when leaving a mode. With
     * reloadPage it stores the current URL in lastUrl before reloading, so onUrlChanged can skip
     * detection for the reload; otherwise lastUrl is cleared. webView must be set.
     */
    public void reloadIfNeeded(boolean tooltipEnabled, boolean reloadPage) {
        if (!tooltipEnabled) {
            if (reloadPage) {
                this.lastUrl = this.webView.getUrl();
                this.webView.reload();
            } else {
                this.lastUrl = null;
            }
        }
    }

    /**
     * When no language matches, the code cn in any letter case falls back to TRADITIONAL_CHINESE.
     * A found language first switches off a popup translating a different language, then is
     * recorded with Korean as target and marked pending, so the next ready page starts
     * translation. Returns false and changes nothing when no language is found. ui must be set.
     */
    public boolean setLanguageByCode(String code)
    {
        SupportedLanguage language = findLanguageByCode(code);

        if ((language == null) && (!TextUtils.isEmpty(code)))
        {
            String lowerCode = code.toLowerCase();

            if (lowerCode.equals("cn"))
            {
                language = SupportedLanguage.TRADITIONAL_CHINESE;
            }
        }

        if (language != null)
        {
            applyLanguage(language);

            this.sourceLanguage = language;
            this.targetLanguage = SupportedLanguage.KOREAN;

            this.ui.setLanguage(language);
            this.hasPendingLanguage = true;

            return true;
        }

        return false;
    }

    public void clearUrls()
    {
        this.lastUrl = null;
        this.currentUrl = null;
        this.pendingUrl = null;
    }

    /**
     * Passing true blocks new windows, as translation and tooltip modes do. Passing false, used
     * when leaving a mode, reopens them and turns the guide off. webView must be set.
     */
    public void setMultipleWindows(boolean blockMultipleWindows)
    {
        if (blockMultipleWindows)
        {
            this.webView.setOpenMultipleWindows(false, false);
        }
        else
        {
            this.webView.setOpenMultipleWindows(true, true);

            if (this.ui != null)
            {
                this.ui.setGuideEnabled(false);
            }
        }
    }

    /**
     * With toolTipMode true the tooltip mode is switched on, and the ui shows it only when the
     * tooltip manager reports it enabled. The first-use guide appears once, because its preference
     * is then stored as false. With false the mode is switched off, and the page reloads only if
     * reloadPage is also true.
     */
    public void finishTranslation(boolean toolTipMode, boolean reloadPage) {
        setMultipleWindows(toolTipMode);
        boolean toolTipShown = this.toolTipManager.setEnabled(toolTipMode);
        if ((toolTipMode) && (toolTipShown) && (this.ui != null)) {
            this.ui.showToolTipMode();
            if (AppPreferences.getInstance().getBoolean("useDicFirstTime", true)) {
                this.ui.showToolTipGuide();
                AppPreferences.getInstance().put("useDicFirstTime", Boolean.valueOf(false));
            }
        }
        reloadIfNeeded(toolTipMode, reloadPage);
        setTranslateState(!toolTipMode);
    }

    /**
     * Appends a snippet to the detection asset that reports through naverAppDic.checkLanguage,
     * matching the bridge's checkLanguage(language, url). It sends the top-ranked detected
     * language, else the script's HTML language, else an empty string, paired with location.href.
     * Without the detection object it sends the html element's lang paired with source. Returns
     * false only when the asset cannot be read.
     */
    public boolean runLanguageDetection(String source)
    {
        String js = readAssetScript(this.activity, this.webView, "naverapp_detectLang.min.js");

        if (js == null)
        {
            return false;
        }

        // the url is placed inside a JavaScript string literal
        String escapedSource = source == null ? null : source.replace("\\", "\\\\").replace("\"", "\\\"");

        String script = js + "if (typeof(" + "naverAppDic" + ") != \"undefined\") {" +
            "    if (typeof(NaverDetectLang) != \"undefined\") {" +
            "        window." + "naverAppDic" + ".checkLanguage(NaverDetectLang.LangRank[0] || NaverDetectLang.LangHTML || \"\", location.href);" +
            "    } else {" +
            "        window." + "naverAppDic" + ".checkLanguage(document.getElementsByTagName('html')[0].lang, \"" + escapedSource + "\");" +
            "    }" +
            "}";

        this.webView.loadUrl(script);

        return true;
    }

    /**
     * Drops any queued language step and the outstanding poll or check before posting, so a queued
     * step cannot show a guide after the recheck. Nothing happens without a ui.
     */
    public void scheduleRecheck() {
        if ((this.ui == null) || (this.handler == null)) return;
        if (this.languageTask != null) this.handler.removeCallbacks(this.languageTask);
        cancelPending();
        this.handler.post(this.recheckTask);
    }

    // Called when the page DOM is ready; continues whichever language step is pending.
    public void onDomReady(String url)
    {
        // Reports for a URL other than currentUrl are ignored. Each of the first three branches
        // stores url in pendingUrl, which keeps scheduleCheck and onUrlChanged from starting
        // detection for this page again. The first two branches also clear their flag, while
        // translationRequested is cleared by handleTranslateRequest when it runs.
        if (!isSameUrl(this.currentUrl, url))
        {
            return;
        }

        if (this.hasPendingLanguage)
        {
            cancelPending();
            this.pendingUrl = url;
            this.hasPendingLanguage = false;
            this.handler.post(new PendingLanguageRunnable(this));
        }
        else if (this.pendingLanguageMatch)
        {
            cancelPending();
            this.pendingUrl = url;
            this.pendingLanguageMatch = false;
            scheduleLanguage(this.sourceLanguage);
        }
        else if (this.translationRequested)
        {
            cancelPending();
            this.pendingUrl = url;
            this.handler.post(new TranslationRequestRunnable(this));
        }
        else
        {
            // With no step pending, the page language is checked at once.
            scheduleCheck(url, 0L);
        }
    }

    /**
     * Both flags always receive the same value, and the listener is optional.
     */
    private void setTranslateState(boolean enabled) {
        this.translateEnabled = enabled;
        this.toolTipEnabled = enabled;

        if (this.listener != null)
            this.listener.onStateChanged(enabled);
    }

    public boolean isActive()
    {
        return isToolTipShowing() || isPopupActive();
    }

    public void onPageStart(String url)
    {
        // A tooltip mode left on from the previous page is switched off without a reload.
        if (isToolTipShowing()) {
            finishTranslation(false, false);
        }
        this.currentUrl = url;

        // The first poll waits five seconds as pass 1, and a pending poll for the same URL is kept
        // rather than restarted.
        schedulePoll(url, 5000L, 1);
        if (this.ui != null)
            this.ui.setGuideEnabled(true);
    }

    public void cancelPending()
    {
        cancelPollTask();
        cancelCheckTask();
    }

    public void onUrlChanged(String url)
    {
        // currentUrl is updated before any check, so later callbacks compare against the new URL.
        this.currentUrl = url;

        if (isToolTipShowing())
        {
            cancelPending();
            return;
        }

        // With the popup active, a translated URL continues a requested translation through an
        // immediate poll, and an untranslated URL drops the request.
        if (isPopupActive()) {
            if (this.popupManager.isTranslatedUrl(url)) {
                if (this.translationRequested) {
                    cancelCheckTask();
                    schedulePoll(url, 0, 0);
                    return;
                }
            } else {
                this.translationRequested = false;
            }
        }

        // A URL equal to lastUrl is the page reloaded by reloadIfNeeded, so detection is skipped
        // once for it.
        if (this.lastUrl != null)
        {
            if (url.equals(this.lastUrl))
            {
                cancelPending();

                return;
            }

            this.lastUrl = null;
        }

        // A language set by code waits for the DOM, and the poll leads to onDomReady, which starts
        // translation.
        if (this.hasPendingLanguage)
        {
            cancelCheckTask();
            schedulePoll(url, 0, 0);

            return;
        }

        String host = Uri.parse(url).getHost();

        // Hosts of the app's own service reset all URLs and languages and switch off both modes,
        // so no guide is offered there.
        if (isOwnServiceHost(host))
        {
            cancelPending();

            clearUrls();

            this.sourceLanguage = null;
            this.targetLanguage = null;

            if (isToolTipShowing())
            {
                finishTranslation(false, false);
            }

            if (isPopupActive())
            {
                handleTranslateRequest(false, false);
            }

            return;
        }

        SupportedLanguage lang = detectLanguageByHost(host);

        // A host found in the domain lists skips script detection: the language is set now, and
        // onDomReady schedules the language step. For example, a host containing an entry of
        // CHINESE_CN_DOMAINS gives SIMPLIFIED_CHINESE.
        if (lang != null)
        {
            cancelCheckTask();

            this.sourceLanguage = lang;
            this.targetLanguage = SupportedLanguage.KOREAN;
            this.pendingLanguageMatch = true;

            schedulePoll(url, 0, 0);
        }
        else
        {
            // A page whose step onDomReady already started is not polled again.
            if (isSameUrl(this.pendingUrl, url))
            {
                return;
            }

            schedulePoll(url, 0, 0);
        }
    }

    public boolean isToolTipShowing()
    {
        return this.toolTipManager.isShowing();
    }

    public boolean isPopupActive()
    {
        return this.popupManager.isActive();
    }

    public void hideToolTip()
    {
        this.toolTipManager.hide();
    }

    public boolean isDialogShowing()
    {
        return (this.translateDialog != null) && (this.translateDialog.isShowing());
    }

    public void dismissDialog()
    {
        if (this.translateDialog != null)
        {
            this.translateDialog.dismiss();
        }
    }

    public boolean isTranslateEnabled() {
        return this.translateEnabled;
    }

    public boolean isToolTipEnabled() {
        return this.toolTipEnabled;
    }

    public void showTranslatedPage() {
        this.popupManager.showTranslation();
    }

    public void showOriginalPage() {
        this.popupManager.showOriginal();
    }

    public void stopTranslation() {
        if (isToolTipShowing()) {
            finishTranslation(false, false);
        }

        if (isPopupActive()) {
            handleTranslateRequest(false, false);
        }
    }

    public void showTranslateDialog(boolean reload) {
        // Dismisses a dialog that is still showing before building a new one with the current
        // source language.
        if ((this.translateDialog != null) && (this.translateDialog.isShowing())) {
            this.translateDialog.dismiss();
        }
        this.translateDialog = new TranslationDialog(this.activity, this, this.sourceLanguage, reload);
        this.translateDialog.show();
    }

    /**
     * translate true switches translation on, false switches it off. With the popup active and
     * always-translate set for the source language, the page is translated automatically.
     * Otherwise a ready translation is shown. A translation that is not ready is switched off by a
     * recursive call with false, and the guide popup may then be offered. That path returns before
     * the final state update, because the recursive call already made it.
     */
    public void handleTranslateRequest(boolean translate, boolean reload) {
        this.translationRequested = false;

        boolean allow = true;

        if ((this.sourceLanguage != null) && (this.sourceLanguage.mAlwaysTranslationPrefId != null)
                && (AppPreferences.getInstance().getBoolean(this.sourceLanguage.mAlwaysTranslationPrefId, false))) {
            allow = false;
        }
        if ((isPopupActive()) && (translate)) {
            if (allow) {
                if (this.popupManager.isTranslationReady()) {
                    this.ui.showTranslated(this.sourceLanguage);
                } else {
                    handleTranslateRequest(false, false);
                    if ((null != this.sourceLanguage) && (null != this.sourceLanguage.mShowGuidePopupPrefId)) {
                        if (AppPreferences.getInstance().getBoolean(this.sourceLanguage.mShowGuidePopupPrefId, true)) {
                            this.ui.setLanguage(this.sourceLanguage);
                            this.ui.showGuidePopup();
                        }
                    }
                    return;
                }
            } else {
                this.popupManager.translateAutomatically();
                this.ui.showTranslated(this.sourceLanguage);
            }
        } else {
            // With the popup inactive, or when switching off, the mode is toggled. The ui shows
            // translation mode only when switching on and setTranslationEnabled returns true.
            // Switching off may reload the page.
            setMultipleWindows(translate);
            boolean hidePopup = this.popupManager.setTranslationEnabled(translate, this.sourceLanguage, null);

            if ((translate) && (hidePopup) && (this.ui != null)) {
                this.ui.showTranslationMode();
            }

            reloadIfNeeded(translate, reload);
        }

        setTranslateState(!translate);
    }

    private void cancelPollTask() {
        // Clears the field first, then flags the task cancelled and removes it from the queue. The
        // flag keeps execute from running even if the task still runs.
        PendingPollTask task = this.pollTask;

        this.pollTask = null;
        if ((task != null) && (this.handler != null)) {
            if (task.isPending()) {}
            task.cancel();

            this.handler.removeCallbacks(task);
        }
    }

    private void cancelCheckTask()
    {
        // Same steps as cancelPollTask, applied to the check task.
        PendingCheckTask task = this.checkTask;

        this.checkTask = null;
        if ((task != null) && (this.handler != null)) {
            if (task.isPending()) {}
            task.cancel();

            this.handler.removeCallbacks(task);
        }
    }

    private boolean matchesDomain(String[] domains, String host)
    {
        // Substring test, so an entry also matches longer hosts that contain it. Returns false for
        // an empty host.
        if ((domains == null) || (TextUtils.isEmpty(host))) return false;

        for (int i = 0; i < domains.length; i++)
        {
            if (host.contains(domains[i]))
            {
                return true;
            }
        }

        return false;
    }

    private boolean isOwnServiceHost(String host)
    {
        // Any host containing the suffix counts.
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        return host.contains(".portal.example");
    }

    private void applyLanguage(SupportedLanguage language) {
        // Switches off an active popup when the ui's language differs. Chinese variants count as
        // the same, so switching between them keeps the popup.
        if ((isPopupActive())
                && (!isSameLanguage(this.ui.getLanguage(), language))) {
            handleTranslateRequest(false, false);
        }
    }

    private SupportedLanguage findLanguageByCode(String language) {
        // Case-insensitive exact match against each language's mOriLangOnJS, skipping KOREAN
        // because it is the target. Returns null for an empty code or no match.
        if (!TextUtils.isEmpty(language))
        {
            String code = language.toLowerCase();

            for (SupportedLanguage lang : SupportedLanguage.values())
            {
                if (lang == SupportedLanguage.KOREAN)
                {
                    continue;
                }

                String langCode = lang.mOriLangOnJS.toLowerCase();

                if (code.equals(langCode))
                {
                    return lang;
                }
            }

        }

        return null;
    }

    private SupportedLanguage detectLanguageByHost(String host)
    {
        if (TextUtils.isEmpty(host))
        {
            return null;
        }

        // Lists are tried in a fixed order and the first hit wins, so a host matching both Chinese
        // lists is treated as traditional.
        if (matchesDomain(JAPANESE_DOMAINS, host))
        {
            return SupportedLanguage.JAPANESE;
        }

        if (matchesDomain(CHINESE_TW_DOMAINS, host))
        {
            return SupportedLanguage.TRADITIONAL_CHINESE;
        }

        if (matchesDomain(CHINESE_CN_DOMAINS, host))
        {
            return SupportedLanguage.SIMPLIFIED_CHINESE;
        }

        if (matchesDomain(ENGLISH_DOMAINS, host))
        {
            return SupportedLanguage.ENGLISH;
        }

        return null;
    }

    // Simplified and traditional Chinese are treated as the same language.
    private boolean isSameLanguage(SupportedLanguage lang1, SupportedLanguage lang2)
    {
        boolean same = false;

        // Null on either side gives false, even when both are null.
        if ((lang1 == null) || (lang2 == null))
        {
            return same;
        }

        same = lang1 == lang2;

        if ((!same)
                && ((lang1 == SupportedLanguage.SIMPLIFIED_CHINESE) || (lang1 == SupportedLanguage.TRADITIONAL_CHINESE))
                && ((lang2 == SupportedLanguage.SIMPLIFIED_CHINESE) || (lang2 == SupportedLanguage.TRADITIONAL_CHINESE)))
        {
            same = true;
        }

        return same;
    }

    private boolean isSameUrl(String url1, String url2)
    {
        // Each URL is fully decoded, then decoded once more if a percent sign remains, and the
        // results are compared as strings. A null URL makes decodeUrl return null, and the
        // NullPointerException is caught, so null matches nothing, not even null. A malformed
        // escape also gives false. For example, %2541 decodes to %41 and then to A, so it equals
        // A.
        try
        {
            url1 = decodeUrl(url1);
            if (url1.contains("%"))
            {
                url1 = URLDecoder.decode(url1, "UTF-8");
            }
            url2 = decodeUrl(url2);
            if (url2.contains("%"))
            {
                url2 = URLDecoder.decode(url2, "UTF-8");
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return url1.equals(url2);
    }

    // Decodes repeatedly while an encoded percent sign remains.
    private String decodeUrl(String url)
    {
        if (url == null)
        {
            return null;
        }

        String result = url;

        try
        {
            // Each pass turns %25 into %, so %25252F becomes %2F after two passes, and the loop
            // ends once no %25 remains. URLDecoder also turns + into a space.
            for (result = URLDecoder.decode(result, "UTF-8"); result.contains("%25"); result = URLDecoder.decode(result, "UTF-8"));
        }
        catch (Exception e)
        {
            // Malformed input returns null, which isSameUrl turns into a mismatch.
            return null;
        }

        return result;
    }

    /**
     * Base of the deferred steps below: a step that was cancelled or has run is no longer pending.
     */
    abstract static class PendingTask implements Runnable {
        final TranslationManager manager;
        /**
         * True until run starts. Together with cancelled, it tells the schedulers whether a queued
         * task can be kept.
         */
        private boolean pending = true;
        private boolean cancelled = false;

        PendingTask(TranslationManager manager) {
            this.manager = manager;
        }

        public boolean isPending() {
            return pending && !cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public final void run() {
            // pending is cleared before the cancel check, so a cancelled task is also no longer
            // pending once it has run.
            pending = false;
            if (!cancelled) {
                execute();
            }
        }

        abstract void execute();
    }

    /**
     * Asks the page for its DOM state; the answer comes back through TranslationJsBridge.checkDomStatus.
     */
    static class PendingPollTask extends PendingTask {
        final String url;
        final int pass;

        PendingPollTask(TranslationManager manager, String url, int pass) {
            super(manager);
            this.url = url;
            this.pass = pass;
        }

        @Override
        void execute() {
            if (manager.webView == null) {
                return;
            }
            // The URL is escaped for a double-quoted JavaScript string and echoed back, so
            // checkDomStatus can be matched against currentUrl. The frame count is sent as a
            // string, which checkDomStatus parses.
            String escaped = url.replace("\\", "\\\\").replace("\"", "\\\"");
            manager.webView.loadUrl("javascript:if (typeof(naverAppDic) != \"undefined\") {"
                    + " window.naverAppDic.checkDomStatus(document.readyState, \"" + escaped + "\", String(window.frames.length));"
                    + "}");
        }
    }

    /**
     * Runs the language detection script on the page once it is ready.
     */
    static class PendingCheckTask extends PendingTask {
        final String url;
        /**
         * Set for checks posted with a delay of 5000 ms or more, which is the case checkDomStatus
         * produces for pages with several frames.
         */
        boolean longDelay = false;

        PendingCheckTask(TranslationManager manager, String url) {
            super(manager);
            this.url = url;
        }

        @Override
        void execute() {
            // false means the detection script could not be loaded. Reporting no language lets
            // onLanguageChecked clear the languages and hide the guide.
            if (!manager.runLanguageDetection(url)) {
                manager.onLanguageChecked(null, url);
            }
        }
    }

    /**
     * Applies a detected page language: translates at once when the user chose "always translate"
     * for it, otherwise offers the guide unless the user turned the guide off.
     */
    static class PendingLanguageTask extends PendingTask {
        final SupportedLanguage language;

        PendingLanguageTask(TranslationManager manager, SupportedLanguage language) {
            super(manager);
            this.language = language;
        }

        @Override
        void execute() {
            if (manager.ui == null || language == null) {
                return;
            }
            manager.ui.setLanguage(language);
            // The always-translate preference wins over the guide. The guide is shown only when no
            // tooltip or popup is active and its preference, on by default, is set.
            if (AppPreferences.getInstance().getBoolean(language.mAlwaysTranslationPrefId, false)) {
                manager.startTranslation(language, SupportedLanguage.KOREAN);
            } else if (!manager.isActive()
                    && AppPreferences.getInstance().getBoolean(language.mShowGuidePopupPrefId, true)) {
                manager.ui.showGuidePopup();
            }
        }
    }

    /**
     * No language was found for the page: the guide for an earlier language is taken down.
     */
    static class RecheckRunnable implements Runnable {
        final TranslationManager manager;

        RecheckRunnable(TranslationManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Views are kept while a tooltip or translation popup is active.
            if (manager.ui != null && !manager.isActive()) {
                manager.ui.hideViews(true);
            }
        }
    }

    /**
     * The translation popup is on for a page whose language is unknown: translation is turned off.
     */
    static class CheckLanguageRunnable implements Runnable {
        final TranslationManager manager;

        CheckLanguageRunnable(TranslationManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // sourceLanguage is read at run time, so a language found after posting keeps
            // translation on.
            if (manager.isPopupActive() && manager.sourceLanguage == null) {
                manager.handleTranslateRequest(false, false);
            }
        }
    }

    /**
     * A language set by code (naverapp://translation) is translated once its page is ready.
     */
    static class PendingLanguageRunnable implements Runnable {
        final TranslationManager manager;

        PendingLanguageRunnable(TranslationManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Nothing starts if sourceLanguage was cleared in the meantime, for example by an
            // own-service host in onUrlChanged.
            if (manager.sourceLanguage != null) {
                manager.startTranslation(manager.sourceLanguage, manager.targetLanguage);
            }
        }
    }

    /**
     * A translation requested before the page was ready is carried out now.
     */
    static class TranslationRequestRunnable implements Runnable {
        final TranslationManager manager;

        TranslationRequestRunnable(TranslationManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Switches translation on without a reload, and handleTranslateRequest clears
            // translationRequested.
            manager.handleTranslateRequest(true, false);
        }
    }
}
