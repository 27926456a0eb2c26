package com.nhn.android.search.browser.bridge;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

/**
 * 하위 웹뷰에서는 스크롤이 가능하고 상위 ViewPager에서는 자동 스크롤되는 상황에서 그것을 막기 위해 만든 인터페이스
 */
public class TouchEventBridge {

    public ViewGroup parentView = null;

    public TouchEventBridge(ViewGroup _parentView) {
        parentView = _parentView;
    }

    /**
     * Touch 시작
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void touchStartEvent() {
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Touch 끝남
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void touchEndEvent() {
        // empty;
    }

    /**
     * Touch 움직임
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void touchMoveEvent() {
        // empty;
    }

    /**
     * touch cancel
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void touchCancelEvent() {
        // empty;
    }

}
