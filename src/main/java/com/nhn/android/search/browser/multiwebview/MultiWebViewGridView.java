/*
 * A plain GridView subclass with the two standard constructors; the page-switcher layout's
 * control_grid is cast to it.
 */
package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MultiWebViewGridView extends GridView {
    public MultiWebViewGridView(Context context) {
        super(context);
    }

    public MultiWebViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
