package com.nhn.android.search.browser.language;

import android.content.Context;

import com.nhn.android.search.R;

import java.util.Locale;

/**
 * Page languages that the dictionary tooltip and the page translation know. mOriLangOnJS is the code
 * the page's detection script reports; the two preference keys hold the per-language "always
 * translate" and "show guide popup" choices.
 */
public enum SupportedLanguage {
    KOREAN("ko", Locale.KOREAN, false, true),
    ENGLISH("en", Locale.ENGLISH, true, true),
    JAPANESE("ja", Locale.JAPANESE, false, true),
    SIMPLIFIED_CHINESE("zh-CN", Locale.SIMPLIFIED_CHINESE, false, true),
    TRADITIONAL_CHINESE("zh-TW", Locale.TRADITIONAL_CHINESE, false, true);

    public final String mOriLangOnJS;
    public final String mAlwaysTranslationPrefId;
    public final String mShowGuidePopupPrefId;
    public final int mIconResId;
    public final boolean mIsDicSupported;
    public final boolean mIsTransSupported;
    private final Locale locale;

    SupportedLanguage(String code, Locale locale, boolean dicSupported, boolean transSupported) {
        this.mOriLangOnJS = code;
        this.locale = locale;
        this.mAlwaysTranslationPrefId = "keyAlwaysTranslation_" + code;
        this.mShowGuidePopupPrefId = "keyShowGuidePopup_" + code;
        this.mIconResId = R.drawable.more_translator;
        this.mIsDicSupported = dicSupported;
        this.mIsTransSupported = transSupported;
    }

    /**
     * The language's name in the user's display language, e.g. "English" or "영어".
     */
    public String getLangShortName(Context context) {
        Locale display = context.getResources().getConfiguration().locale;
        return locale.getDisplayLanguage(display != null ? display : Locale.getDefault());
    }
}
