/*
 * Shows a dictionary tooltip balloon over a web view, pointing at a word whose coordinates arrive
 * through setToolTipData. showToolTip fills the title and text, then show measures the balloon and
 * turns the word's page coordinates into a top margin inside this view's RelativeLayout parent. It
 * also picks the pointer above or below the word. While visible, the balloon keeps a scroll
 * listener on the web view, and hideBalloon and setWebView take it off again. setWebView and
 * setActivity must be called before show, which reads both without checks.
 */
package com.nhn.android.search.browser.language.dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserTitleBar;
import com.nhn.android.search.browser.menu.toolbar.OnWebToolbarHideListener;
import com.nhn.webkit.SystemInfoWeb;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

public class ToolTipBalloon extends RelativeLayout implements View.OnClickListener {
    WebView webView = null;
    Activity activity = null;
    BrowserTitleBar titleBar = null;
    ViewGroup balloonContainer = null;
    TextView titleView = null;
    TextView textView = null;
    View bottomPointer = null;
    View topPointer = null;
    View overlay = null;
    /**
     * Word geometry, which stays null until setToolTipData; while it is null, show, setToolTipX
     * and onConfigurationChanged do nothing.
     */
    ToolTipData data = null;
    private ToolTipEventListener eventListener = null;
    private OnWebToolbarHideListener webToolbarHideListener = null;
    private long scrollPosition = 0;
    /**
     * One instance per balloon, so the listener added to a web view can later be removed from it.
     */
    private OnWebViewScrollChangedListener scrollListener = null;
    String lastText = null;

    public ToolTipBalloon(Context context) {
        super(context);
        scrollListener = new ToolTipScrollListener(this);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.translate_tooltip, null);
        balloonContainer = (ViewGroup) rootView.findViewById(R.id.balloon_container);
        balloonContainer.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.balloon_title);
        textView = (TextView) rootView.findViewById(R.id.balloon_text);
        topPointer = rootView.findViewById(R.id.tooltip_top_pointer);
        bottomPointer = rootView.findViewById(R.id.tooltip_bottom_pointer);
        View closeButton = rootView.findViewById(R.id.balloon_close);
        closeButton.setOnClickListener(this);
        addView(rootView);
    }

    /**
     * Moves both pointers to the word's x, so whichever one show makes visible lines up with it;
     * the pointer params must be RelativeLayout params.
     */
    private void setToolTipX(float xpox) {
        if (data != null) {
            LayoutParams topLayout = (LayoutParams) topPointer.getLayoutParams();
            topLayout.leftMargin = (int) xpox;

            LayoutParams botLayout = (LayoutParams) bottomPointer.getLayoutParams();
            botLayout.leftMargin = (int) xpox;
            balloonContainer.requestLayout();
        }
    }

    public void show() {
        if (data == null) {
            return;
        }

        float yTop = data.getTopY();
        float xLeft = data.getPointX();
        float yBottom = data.getBottomY();

        setToolTipX(xLeft);

        int screenY = 0;
        int[] xy = new int[2];
        // screenY is the web view's top on the screen; subtracting the status bar height (the top
        // of the visible frame) gives its top below the status bar, e.g. 200 - 50 = 150.
        webView.getThis().getLocationOnScreen(xy);
        screenY = xy[1];

        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = screenY - statusBarHeight;

        // Applies only when a web view title bar exists: on one engine path a visible titleBar
        // counts, and on the other the header must be shown while the native scroll is still below
        // the title height.
        boolean minusWebViewToolbarHeight = false;
        if (SystemInfoWeb.hasWebViewTitleBar()) {
            if (WebEngine.isNaverWebView()) {
                minusWebViewToolbarHeight = (titleBar != null && titleBar.getVisibility() == View.VISIBLE);
            } else if (webToolbarHideListener != null) {
                minusWebViewToolbarHeight = (webToolbarHideListener.isHeaderShown()
                        && webView.getNativeScrollY() < webView.getTitleHeight());
            }
        }

        // Adds the part of the title still on screen, e.g. title 100 and scrollY 30 add 70, giving
        // 150 + 70 = 220.
        if (minusWebViewToolbarHeight) {
            contentViewTop += (webView.getTitleHeight() - webView.getScrollY());
        }

        // Place the balloon above the word when it fits, otherwise below it
        int bottomMargin = (int) (yBottom + contentViewTop);
        // The measured balloon plus its 3dp pointer is compared with the word's top y. Example:
        // height 120 and topY 400 put the top at 220 + 400 - 120 = 500 with the top pointer, while
        // topY 80 falls back to 220 + bottomY.
        int balloonLayerHeight = getToolTipLayerHeight() + getToolTipPointHeight();
        if (balloonLayerHeight < yTop) {
            bottomPointer.setVisibility(View.GONE);
            topPointer.setVisibility(View.VISIBLE);
            // This view must already sit in a RelativeLayout parent, since its layout params are
            // cast.
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.topMargin = (int) (contentViewTop + yTop - balloonLayerHeight);
        } else {
            topPointer.setVisibility(View.GONE);
            bottomPointer.setVisibility(View.VISIBLE);
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.topMargin = bottomMargin;
        }

        requestLayout();
        if (webView != null) {
            webView.addScrollChangeListener(scrollListener);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Stores the word's five coordinates and creates the holder on first use; show reads pointX,
     * topY and bottomY.
     */
    public void setToolTipData(int startX, int pointX, int bottomY, int topY, int endX) {
        if (data == null) {
            this.data = new ToolTipData(this);
        }
        data.startX = startX;
        data.pointX = pointX;
        data.bottomY = bottomY;
        data.topY = topY;
        data.endX = endX;
    }

    /**
     * Texts are set first so the measure in show sees the final content; without earlier
     * setToolTipData nothing appears.
     */
    public void showToolTip(String title, String text, String button) {
        setToolTipTitle(title);
        setToolTipText(text);
        show();
    }

    /**
     * Detaches the scroll listener; with hideWeb true it also runs the page's closeBalloon()
     * script. The overlay is hidden too when one is set.
     */
    public void hideBalloon(boolean hideWeb) {
        if (webView != null) {
            webView.removeScrollChangeListener(scrollListener);
            if (hideWeb) {
                webView.loadUrl("javascript:closeBalloon()");
            }
        }

        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }

        setVisibility(View.GONE);
    }

    public void hide() {
        hideBalloon(true);
    }

    /**
     * Measures with width at most the screen width minus 6dp and unbounded height, giving the
     * height the wrapped text needs; e.g. 1080px at density 3 allows 1062px.
     */
    public int getToolTipLayerHeight() {
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int marginWidth  = ScreenInfo.dp2px(6.0f);
        screenWidth -= marginWidth;

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        balloonContainer.measure(measuredWidth, measuredHeight);

        return balloonContainer.getMeasuredHeight();
    }

    public int getToolTipPointHeight() {
        return ScreenInfo.dp2px(3.0f);
    }

    @Override
    public void onClick(View v) {
        // A container click is reported as is; the close button first hides the balloon, page side
        // included, and then reports.
        switch (v.getId()) {
            case R.id.balloon_container:
                if(eventListener != null){
                    eventListener.onBalloonClick();
                }
                break;
            case R.id.balloon_close:
                hide();
                if(eventListener != null){
                    eventListener.onCloseClick();
                }
                break;
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the stored geometry react to the new configuration; skipped before any coordinates
        // are set.
        if (data != null) {
            data.refresh();
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEventListener(ToolTipEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setTitleBar(BrowserTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    public void setToolTipText(String toolTipText) {
        textView.setText(toolTipText);
    }

    public void setToolTipTitle(String toolTipTitle) {
        titleView.setText(toolTipTitle);
    }

    public void setWebToolBarHideListener(OnWebToolbarHideListener listener) {
        webToolbarHideListener = listener;
    }

    public void setWebView(WebView webView) {
        // Takes the listener off the previous web view so it stops notifying this balloon.
        if (this.webView != null) {
            this.webView.removeScrollChangeListener(scrollListener);
        }
        this.webView = webView;
    }
}
