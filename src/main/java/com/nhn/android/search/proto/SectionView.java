package com.nhn.android.search.proto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.webkit.WebView;

/**
 * One page of the section pager: the web page of one visible panel. The page carries its panel id
 * and tab index in tags so a tap on it can be traced back to the panel.
 */
public class SectionView extends FrameLayout {

    private WebView webView;
    private PanelData panel;
    private int initialScrollY = -1;

    public SectionView(Context context) {
        super(context);
    }

    public void bind(PanelData panel, int tabIndex, View.OnTouchListener touchListener) {
        this.panel = panel;
        setTag(R.id.tag_panel_id, panel.id());
        setTag(R.id.tag_tab_index, tabIndex);
        if (webView == null) {
            webView = WebViewSet.getInstance().obtain(getContext());
            addView(webView.getThis(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (touchListener != null) {
                webView.setOnTouchListener(touchListener);
            }
        }
        load();
    }

    public PanelData getPanel() {
        return panel;
    }

    public void load() {
        if (webView != null && panel != null && panel.url != null) {
            webView.loadUrl(panel.url);
            if (initialScrollY > 0) {
                webView.scrollTo(0, initialScrollY);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The scroll position the page returns to when it is loaded again; -1 for none.
     */
    public void setInitialScrollY(int scrollY) {
        this.initialScrollY = scrollY;
    }

    public void scrollToTop() {
        if (webView != null) {
            webView.goTop();
        }
    }

    public void release() {
        if (webView != null) {
            removeView(webView.getThis());
            WebViewSet.getInstance().recycle(webView);
            webView = null;
        }
    }
}
