/*
 * An ImageView whose getViewTreeObserver and post can each be switched off by a flag. While
 * getViewTreeObserver is blocked it returns null, and while post is blocked it returns false
 * without queuing the runnable.
 */
package com.nhn.android.search.lab.feature.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoImageView extends ImageView {


    private boolean blockObserver = false;
    private boolean blockPost = false;

    public PhotoImageView(Context context) {
        super(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBlockObserver(boolean blockObserver) {
        this.blockObserver = blockObserver;
    }

    public void setBlockPost(boolean blockPost) {
        this.blockPost = blockPost;
    }

    @Override
    public ViewTreeObserver getViewTreeObserver() {
        if (blockObserver) {
            // Callers, including framework code in ImageView, receive null here while blocking is
            // on and must cope with it.
            return null;
        }
        return super.getViewTreeObserver();
    }

    @Override
    public boolean post(Runnable action) {
        if (blockPost) {
            // False tells the caller that the runnable was not scheduled.
            return false;
        }
        return super.post(action);
    }
}
