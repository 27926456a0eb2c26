/*
 * A ScrollView that reports each scroll-position change to one optional listener, before passing
 * it to the normal ScrollView handling.
 */
package com.nhn.android.search.ui.edit.add;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollChangedListener{
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * A single listener slot; setting a new one replaces the old, and null turns reporting off.
     */
    OnScrollChangedListener listener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener hears the new and old scroll offsets before the superclass handles the
        // change.
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }
}
