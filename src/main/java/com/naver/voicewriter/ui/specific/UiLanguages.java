/*
 * Shows a scrolling list of language rows and reports which one was tapped. addLanguage appends a
 * row to the container and the language to a list in the same step, and gives the row its list
 * index as view id, so one shared click listener maps the tapped row back to its language.
 * selectLanguage walks the same indices to put the check mark on the matching rows only.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;
import com.naver.voicewriter.nspeech.RecognitionLanguage;
import com.nhn.android.login.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class UiLanguages extends ScrollView {
    private static final String TAG = UiLanguages.class.getSimpleName();
    private LinearLayout container;
    private Listener listener;
    /**
     * Kept parallel to the container's rows: index i is the language of the row whose id is i.
     */
    private List<RecognitionLanguage> languages;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            // The view id is the index set in addLanguage, e.g. the third row added has id 2.
            int selectIndex = v.getId();
            RecognitionLanguage selectedLanguage = languages.get(selectIndex);
            Logger.error(TAG, "selected >>> " + selectedLanguage.name());
            listener.onClickLanguage(selectedLanguage);
        }
    };

    public UiLanguages(Context context) {
        super(context);
        initViews(context);
    }

    public UiLanguages(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiLanguages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutResources.ui_language, this, true);

        container = (LinearLayout) findViewById(IdResources.language_container);
        languages = new ArrayList<>();
    }

    public void addLanguage(RecognitionLanguage language) {
        addLanguage(language, false);
    }

    public void addLanguage(RecognitionLanguage language, boolean isChecked) {
        UiItemLanguage itemLanguage = new UiItemLanguage(getContext());
        // The size before adding is the index the language will get, so id and list index match.
        itemLanguage.setId(languages.size());
        itemLanguage.setIcon(language.getIconResId());
        itemLanguage.setLanguage(UiItemLanguage.buildLabel(this,
                language.getTextResId(),
                language.getHighlightColor(),
                0,
                language.getHighlightLength()));
        itemLanguage.setCheckMark(isChecked);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(itemLanguage, params);

        itemLanguage.setOnClickListener(clickListener);

        // Added last, after the row has taken size() as its id.
        languages.add(language);
    }

    public void selectLanguage(RecognitionLanguage target) {
        for (int i = 0; i < languages.size(); i++) {
            UiItemLanguage item = (UiItemLanguage) container.findViewById(i);
            // Enum identity; if a language was added twice, every matching row gets the check.
            if (languages.get(i) == target) {
                item.setCheckMark(true);
            } else {
                item.setCheckMark(false);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
