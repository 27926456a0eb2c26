/*
 * View that registers scroll and touch listeners for hiding a toolbar and reports its vertical
 * scroll offset, maximum scroll and native scroll position.
 */
package com.nhn.android.inappwebview.listeners;

import android.view.View;

public interface ToolbarHideTrigger {

    void setScrollChangeListener(OnWebViewScrollChangedListener webViewScrollChangedListener);

    void setToolbarOnTouchListener(View.OnTouchListener onTouchListener);

    int computeVerticalScrollOffsetFromTrigger();

    int getMaxScroll();

    int getNativeScrollY();
}
