/*
 * A vertical LinearLayout holding one thin horizontal ProgressBar that shows page loading
 * progress. setProgress updates the bar and hides it once loading reaches 100.
 */
package com.nhn.android.inappwebview.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nhn.android.baseui.ScreenInfo;

/**
 * progress를 추가한 title bar.
 *
 */

public class InAppWebViewProgressTitleBar extends LinearLayout {
    private ProgressBar mProgressBar = null;

    /**
     * A full-width (MATCH_PARENT) horizontal bar 2 dp tall, with progress running from 0
     * to 100.
     */
    public InAppWebViewProgressTitleBar(Context context) {
        super(context, null);
        setOrientation(LinearLayout.VERTICAL);
        mProgressBar = new ProgressBar(getContext(),null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(2));
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // Only exactly 100 hides the bar: 40 shows it, 100 hides it. INVISIBLE keeps the 2 dp slot
        // so the layout does not shift.
        if ( progress == 100) {
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressDrawable(Resources res, int id) {
        // Resources.getDrawable throws NotFoundException for an unknown id; a null result leaves
        // the current drawable in place.
        Drawable drawable = res.getDrawable(id);
        if (drawable !=  null) {
            mProgressBar.setProgressDrawable(drawable);
        }
    }

}
