package com.nhn.android.search.browser.menu.toolbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.webkit.WebView;

/**
 * Moves the header (top) and the toolbar (bottom) of a web page in and out of sight. It runs the
 * messages that OnWebToolbarHideListener posts: 3 hide, 4 show, 7 page load started (show), 8 the
 * delayed hide. A message whose arg2 is VISIBILITY_REQUEST applies (4) or lifts (3) the parts
 * named by setHeaderOffset, which stay hidden until lifted.
 */
public class ToolbarFlags {

    /** Parts: the header at the top, the toolbar at the bottom. */
    public static final int TOP = 1;
    public static final int BOTTOM = 1 << 1;
    public static final int HEADER = TOP;
    public static final int TOOLBAR = BOTTOM;

    /** Policies for setHeaderOffset: COMMON keeps the parts hidden while the page scrolls. */
    public static final int FLAG_COMMON = 1 << 2;
    public static final int FLAG_NORMAL_MODE = BOTTOM;
    public static final int FLAG_FULLSCREEN_MODE = TOP | BOTTOM;

    /** arg2 of a show or hide message that applies or lifts the fixed parts. */
    public static final int VISIBILITY_REQUEST = 1 << 3;

    private static final int TOP_SHOWN = 1 << 4;
    private static final int BOTTOM_SHOWN = 1 << 5;
    private static final int TOP_HIDDEN = 1 << 6;
    private static final int BOTTOM_HIDDEN = 1 << 7;

    /** All of these bits are set while nothing is hidden. */
    public static final int HIDE_STATE = TOP_SHOWN | BOTTOM_SHOWN;
    /** All of these bits are set while everything is hidden. */
    public static final int SHOW_STATE = TOP_HIDDEN | BOTTOM_HIDDEN;

    private static final long ANIMATION_MS = 200;

    private View parentView;
    private View secondaryView;
    private View scrollView;
    private View bottomScrollView;
    private WebView webView;

    private int headerOffset = 0;
    private int fixedHidden = 0;
    private int hidden = 0;
    private boolean autoHideEnabled = false;
    private boolean headerLocked = false;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                if (msg.arg2 == VISIBILITY_REQUEST) {
                    fixedHidden = 0;
                    apply(0);
                } else if (autoHideEnabled || msg.arg2 == 0) {
                    hideParts();
                }
                break;
            case 4:
                if (msg.arg2 == VISIBILITY_REQUEST) {
                    fixedHidden = headerOffset & (TOP | BOTTOM);
                }
                apply(0);
                break;
            case 7:
                apply(0);
                break;
            case 8:
                if (autoHideEnabled) {
                    hideParts();
                }
                break;
            default:
                break;
            }
        }
    };

    public void initialize(Activity activity, View parentView, View secondaryView, WebView webView) {
        this.parentView = parentView;
        this.secondaryView = secondaryView;
        this.webView = webView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHeaderOffset(int offset) {
        this.headerOffset = offset;
    }

    public void setScrollViews(View topView, View bottomView) {
        this.scrollView = topView;
        this.bottomScrollView = bottomView;
    }

    /**
     * Sets the bottom margin of the floating view that moves with the toolbar (the scroll-top
     * button), in dp.
     */
    public void setBottomMargin(int margin) {
        if (bottomScrollView != null && bottomScrollView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomScrollView.getLayoutParams();
            params.bottomMargin = ScreenInfo.dp2px(margin);
            bottomScrollView.setLayoutParams(params);
        }
    }

    public void setHeaderVisibility(int visibility) {
        if (secondaryView != null) {
            secondaryView.setVisibility(visibility);
        }
    }

    /** A locked header is not hidden by scrolling. */
    public void setHeaderLocked(boolean locked) {
        this.headerLocked = locked;
    }

    /**
     * Turning auto-hide on hides the toolbar, turning it off shows it again.
     */
    public void setAutoHideEnabled(boolean enabled) {
        if (autoHideEnabled == enabled) {
            return;
        }
        autoHideEnabled = enabled;
        handler.removeMessages(8);
        if (enabled) {
            handler.sendEmptyMessage(8);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    public int getFlags() {
        int flags = headerOffset & (FLAG_COMMON | TOP | BOTTOM);
        flags |= (hidden & TOP) != 0 ? TOP_HIDDEN : TOP_SHOWN;
        flags |= (hidden & BOTTOM) != 0 ? BOTTOM_HIDDEN : BOTTOM_SHOWN;
        return flags;
    }

    private void hideParts() {
        apply(headerLocked ? BOTTOM : (BOTTOM | TOP));
    }

    /**
     * Hides the given parts plus the fixed ones and shows the rest.
     */
    private void apply(int parts) {
        int target = parts | fixedHidden;
        if (target == hidden) {
            return;
        }
        hidden = target;
        boolean top = (target & TOP) != 0;
        boolean bottom = (target & BOTTOM) != 0;
        move(secondaryView, top ? -height(secondaryView) : 0);
        move(scrollView, top ? -height(secondaryView) : 0);
        move(parentView, bottom ? height(parentView) : 0);
        move(bottomScrollView, bottom ? height(parentView) : 0);
    }

    private static int height(View view) {
        return view != null ? view.getHeight() : 0;
    }

    private static void move(View view, int translationY) {
        if (view != null) {
            view.animate().translationY(translationY).setDuration(ANIMATION_MS).start();
        }
    }
}
