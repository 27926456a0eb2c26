/*
 * Lists the four recognition languages, each with the icon, label string and highlight color
 * resources used by the language list, plus how many leading label characters get that color.
 */
package com.naver.voicewriter.nspeech;

import com.naver.voicewriter.AppResources.ColorRes;
import com.naver.voicewriter.AppResources.DrawableRes;
import com.naver.voicewriter.AppResources.StringIds;

public enum RecognitionLanguage {
    KOREAN(
            DrawableRes.icon_language_korean,
            StringIds.label_language_kor,
            ColorRes.language_kor,
            3
    ),

    ENGLISH(
            DrawableRes.icon_language_english,
            StringIds.label_language_eng,
            ColorRes.language_eng,
            2
    ),

    JAPANESE(
            DrawableRes.icon_language_japanes,
            StringIds.label_language_jpn,
            ColorRes.language_jpn,
            3
    ),

    CHINESE(
            DrawableRes.icon_language_chinese,
            StringIds.label_language_chi,
            ColorRes.language_chi,
            3
    );

    int iconResId;
    int textResId;
    int highlightColor;
    /**
     * Used as the span end with start 0 in buildLabel, so ENGLISH with 2 colors label characters 0
     * and 1; it must not exceed the label's length.
     */
    int highlightLength;

    RecognitionLanguage(int iconResId, int textResId, int highlightColor, int highlightLength) {
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.highlightColor = highlightColor;
        this.highlightLength = highlightLength;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getHighlightLength() {
        return highlightLength;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTextResId() {
        return textResId;
    }
}
