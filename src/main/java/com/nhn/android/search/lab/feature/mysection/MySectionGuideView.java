/*
 * Shows the section guide text with a tappable phrase inside it, plus a separate manage link. Both
 * open SectionManageActivity and send the same click code. onCreateView first inflates the layout,
 * which must fill the two annotated TextViews. It then turns the phrase in titleView into a
 * ClickableSpan and gives titleView a LinkMovementMethod so the span receives taps. Finally it
 * registers this view as the click listener on linkView.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

/**
 * 내섹션 가이드, 편집 링크 view
 */
public class MySectionGuideView extends AutoFrameLayout implements View.OnClickListener {

    /**
     * Used right after inflateViewMaps in onCreateView, so that call must have bound it from the
     * layout.
     */
    @DefineView(id=R.id.guide_text)
    TextView titleView;

    @DefineView(id=R.id.manage_link)
    TextView linkView;


    public MySectionGuideView(Context context) {
        super(context);
    }

    /**
     * Copies the view's current text into a Spannable, spans the first occurrence of the link
     * phrase from resources, and sets the result back on the view.
     */
    private void linkifyText(TextView tv) {
        Spannable text = new SpannableString(tv.getText());

        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), SectionManageActivity.class);
                getContext().startActivity(intent);
                NClickTracker.getInstance().sendClick("mys*h.setting");
            }
        };

        String targetString = getResources().getString(R.string.mysection_guide_link_text);
        // The guide text must contain the phrase; if it does not, indexOf returns -1 and the span
        // range becomes invalid.
        int start = text.toString().indexOf(targetString);
        int end = start + targetString.length();

        // 밑줄 스타일 적용한다.
        text.setSpan(click, start ,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
    }

    @Override
    public void onClick(View v) {

        // Only the manage link id is handled, and clicks from any other view are ignored.
        switch(v.getId()) {
            case R.id.manage_link : {
                Intent intent = new Intent(getContext(), SectionManageActivity.class);
                getContext().startActivity(intent);
                NClickTracker.getInstance().sendClick("mys*h.setting");
                break;
            }
        }
    }

    @Override
    protected View onCreateView(Context context) {
        View inflatedView = inflateViewMaps(context, R.layout.my_section_guide);

        linkifyText(titleView);
        // A ClickableSpan only reacts to taps when the TextView has a LinkMovementMethod.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        linkView.setOnClickListener(this);

        return inflatedView;
    }

}
