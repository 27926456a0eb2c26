package com.nhn.android.search.proto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.webkit.WebView;

/**
 * The "to top" button of the home toolbar. It shows once the page below has scrolled further than
 * one screen, and a tap brings that page back to the top.
 */
public class MainTopButton extends ImageView implements View.OnClickListener {

    /**
     * Reports the scroll position of the page the button serves.
     */
    public interface ScrollChangedListener {
        void onScrollChanged(WebView webView, int scrollY);

        void notifyViewCreated();
    }

    private WebView target;

    private final ScrollChangedListener scrollChangedListener = new ScrollChangedListener() {
        @Override
        public void onScrollChanged(WebView webView, int scrollY) {
            target = webView;
            setVisibility(scrollY > ScreenInfo.getHeight(getContext()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void notifyViewCreated() {
            target = null;
            setVisibility(View.GONE);
        }
    };

    public MainTopButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public MainTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ScrollChangedListener getScrollChangedListener() {
        return scrollChangedListener;
    }

    @Override
    public void onClick(View view) {
        if (target != null) {
            target.goTop();
        }
        setVisibility(View.GONE);
    }
}
