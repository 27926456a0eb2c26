package com.nhn.android.search.browser.language.dictionary;

import android.app.Activity;
import android.text.TextUtils;

import com.nhn.webkit.WebView;

/**
 * Dictionary mode of a page: while it is on, the page reports tapped words through
 * TranslationJsBridge.showToolTip and a ToolTipBalloon points at them. Tapping the balloon opens
 * the entry the page gave for the word.
 */
public class ToolTipManager implements ToolTipEventListener {

    /** Whether the balloon is drawn natively for a reported word. */
    public boolean toolTipEnabled = true;

    private Activity activity;
    private WebView webView;
    private ToolTipBalloon balloon;
    private boolean active = false;
    private String entryUrl;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setToolTipBalloon(ToolTipBalloon balloon) {
        this.balloon = balloon;
        if (balloon != null) {
            balloon.setEventListener(this);
        }
    }

    /**
     * Turns dictionary mode on or off. Returns true when the mode changed.
     */
    public boolean setEnabled(boolean enabled) {
        if (active == enabled) {
            return false;
        }
        active = enabled;
        if (!enabled) {
            hide();
        }
        return true;
    }

    public boolean isShowing() {
        return active;
    }

    public void hide() {
        if (balloon != null && balloon.getVisibility() == android.view.View.VISIBLE) {
            balloon.hide();
        }
    }

    /**
     * Arguments as the page sends them: the word's language, the entry url, then the word's top,
     * bottom, left and right edges in CSS pixels.
     */
    public void showToolTip(String language, String url, String top, String bottom, String left, String right) {
        if (!active || !toolTipEnabled || balloon == null || activity == null) {
            return;
        }
        try {
            float density = activity.getResources().getDisplayMetrics().density;
            int topY = (int) (Float.parseFloat(top) * density);
            int bottomY = (int) (Float.parseFloat(bottom) * density);
            int startX = (int) (Float.parseFloat(left) * density);
            int endX = (int) (Float.parseFloat(right) * density);
            entryUrl = url;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    balloon.setToolTipData(startX, (startX + endX) / 2, bottomY, topY, endX);
                    balloon.showToolTip(language, TextUtils.isEmpty(url) ? "" : url, null);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBalloonClick() {
        if (webView != null && !TextUtils.isEmpty(entryUrl)) {
            balloon.hideBalloon(true);
            webView.loadUrl(entryUrl);
        }
    }

    @Override
    public void onCloseClick() {
        entryUrl = null;
    }
}
