/*
 * Builds styled text by appending pieces to one SpannableStringBuilder, with spanStart marking
 * where the next bold() call starts. The constructor leaves spanStart at 0, so bold() right after
 * it bolds the initial text. appendWithSize and appendStyled move spanStart to the start of the
 * piece they add. Example: new SpanTextBuilder("A").appendStyled("12", 14, color).bold() bolds
 * indices 1 to 3.
 */
package com.nhn.android.search.ui.common;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.nhn.android.baseui.ScreenInfo;

/**
 *
 * SpannableStringBuilder 사용하기 편하게 불편함 덜기위한 Builder Pattern
 *
 */
public class SpanTextBuilder {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    int spanStart = 0;

    public SpanTextBuilder(String str) {
        builder.append(str);
    }

    public SpanTextBuilder bold() {
        builder.setSpan(new StyleSpan(Typeface.BOLD), spanStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanTextBuilder append(String str) {
        builder.append(str);
        spanStart = builder.length();
        return this;
    }
    public SpanTextBuilder appendWithSize(String str, float size) {
        int start = builder.length();
        spanStart = start;
        builder.append(str);
        // EXCLUSIVE_EXCLUSIVE keeps this size span from growing over text appended right after it,
        // like the EXCLUSIVE spans in appendStyled.
        builder.setSpan(new AbsoluteSizeSpan(ScreenInfo.dp2px(size)), start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanTextBuilder appendStyled(String str, float size, int color) {
        int start = builder.length();
        builder.append(str);
        // Sizes are given in dp and turned into pixels by ScreenInfo.dp2px before the span is set.
        builder.setSpan(new AbsoluteSizeSpan(ScreenInfo.dp2px(size)), start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, start+str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStart = start;
        return this;
    }
    /**
     * Returns the live builder, not a copy, so later calls on this object also change the returned
     * text.
     */
    public SpannableStringBuilder build() {
        return builder;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
