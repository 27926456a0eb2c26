package com.nhn.android.search.browser.language.dictionary;

import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.webkit.WebView;

/**
 * Attached while a balloon is shown: once the page moves, the balloon no longer points at its word
 * and is taken down (the page's own balloon too).
 */
class ToolTipScrollListener implements OnWebViewScrollChangedListener {
    private final ToolTipBalloon balloon;

    ToolTipScrollListener(ToolTipBalloon balloon) {
        this.balloon = balloon;
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    }

    @Override
    public void onScrollChanged(WebView webView, int left, int top, int oldLeft, int oldTop) {
        if (top != oldTop || left != oldLeft) {
            balloon.hide();
        }
    }

    @Override
    public void onSizeChanged(WebView webView, int width, int height, int oldWidth, int oldHeight) {
        balloon.hide();
    }

    public void scrollcomputed(int scrollPos) {
    }
}
