/*
 * One row of the language picker: an icon, a label whose leading characters take the language's
 * color, a check mark and an arrow. bind fills it from a RecognitionLanguage and shows the arrow,
 * while UiLanguages fills it through the setters and uses the check mark. buildLabel is static so
 * other views can build the same colored label.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;
import com.naver.voicewriter.nspeech.RecognitionLanguage;
import com.naver.voicewriter.ui.UiCommonImage;
import com.naver.voicewriter.ui.UiCommonText;

public class UiItemLanguage extends RelativeLayout {
    private UiCommonImage icon;
    private UiCommonText label;
    private UiCommonImage checkMark;
    private UiCommonImage arrow;

    public UiItemLanguage(Context context) {
        super(context);
        initViews(context);
    }

    public UiItemLanguage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiItemLanguage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Colors characters from highlightStart up to, not including, highlightLength, which acts as
     * an end index; callers pass 0, so a length of 3 colors the first three characters. An end
     * past the string length makes setSpan throw IndexOutOfBoundsException.
     */
    public static CharSequence buildLabel(View view, int stringResId, int highlightColorResId, int highlightStart, int highlightLength) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(view.getResources().getString(stringResId));
        int color;
        // The theme-taking getColor exists from API 23 on; older versions need the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = view.getResources().getColor(highlightColorResId, null);
        } else {
            color = view.getResources().getColor(highlightColorResId);
        }
        // Exclusive on both ends, so text inserted later at either edge does not take the color.
        spannable.setSpan(new ForegroundColorSpan(color),
                highlightStart, highlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutResources.ui_item_language, this, true);

        icon = (UiCommonImage) findViewById(IdResources.item_language_icon);
        label = (UiCommonText) findViewById(IdResources.item_language_text);
        checkMark = (UiCommonImage) findViewById(IdResources.item_language_check);
        arrow = (UiCommonImage) findViewById(IdResources.item_language_arrow);
    }

    public void bind(RecognitionLanguage language) {
        setIcon(language.getIconResId());
        setLanguage(buildLabel(this, language.getTextResId(), language.getHighlightColor(), 0, language.getHighlightLength()));
        setArrowMark(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so labels stay aligned whether or not
     * the arrow shows.
     */
    public void setArrowMark(boolean visible) {
        if (visible) {
            arrow.setVisibility(VISIBLE);
        } else {
            arrow.setVisibility(INVISIBLE);
        }
    }

    public void setCheckMark(boolean selected) {
        if (selected) {
            checkMark.setVisibility(VISIBLE);
        } else {
            checkMark.setVisibility(INVISIBLE);
        }
    }

    public void setIcon(int iconResId) {
        // Set as the background, so the drawable is stretched to the view's bounds rather than
        // shown as image content.
        icon.setBackgroundResource(iconResId);
    }

    public void setLanguage(CharSequence language) {
        label.setText(language);
    }

}
