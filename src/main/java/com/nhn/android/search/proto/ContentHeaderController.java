/*
 * Moves the home header container up and down by vertical translation and tracks whether it is
 * meant to be hidden. Scroll events reach onScrolled, which calls hideHeader or showHeader. Both
 * go through move, which cancels any running animation before setting a new target. Refresh,
 * banner and content-visibility events set the header's position or visibility directly.
 * dismissContent puts the fragment's content back at translation 0, clears the status bar tint,
 * and can reset the header and toolbar.
 */
package com.nhn.android.search.proto;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drives the light home's header: it slides away while the page scrolls down and comes back on
 * the way up, on reaching the top, and whenever the home is refreshed. It also tints the status
 * bar while content is pulled over the home.
 */
public class ContentHeaderController implements ContentHeaderHost {

    /**
     * Duration of the header slide, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 200;

    private final Activity activity;
    private final AbsHomeFragment fragment;
    private final ViewGroup headerContainer;
    private final View headerView;
    private final View bannerView;
    private final HomeLayoutController layoutController;

    /**
     * Kept from initHeader; dismissContent tints the status bar from it, and updateBackground
     * falls back to it.
     */
    private View secondaryView;
    /**
     * Holds the last requested position, not whether the slide has finished.
     */
    private boolean headerHidden = false;
    /**
     * Only stored and returned here.
     */
    private int scrollOffset = 0;

    private ContentHeaderController(Activity activity, AbsHomeFragment fragment, ViewGroup headerContainer,
                                    View headerView, View bannerView, HomeLayoutController layoutController) {
        this.activity = activity;
        this.fragment = fragment;
        this.headerContainer = headerContainer;
        this.headerView = headerView;
        this.bannerView = bannerView;
        this.layoutController = layoutController;
    }

    public static ContentHeaderController create(Activity activity, AbsHomeFragment fragment, ViewGroup headerContainer,
                                                 View headerView, View bannerView, HomeLayoutController layoutController) {
        return new ContentHeaderController(activity, fragment, headerContainer, headerView, bannerView, layoutController);
    }

    /**
     * The five header parts may be null; the light home passes only the panel behind the header.
     */
    public void initHeader(View logoView, View menuView, View searchView, View toolbarView, View bannerView, View secondaryView) {
        this.secondaryView = secondaryView;
        // The header starts at translation 0, with no animation.
        showHeader(false);
    }

    public boolean isHeaderHidden() {
        return headerHidden;
    }

    /**
     * Remembers the scroll offset the page should keep under the header.
     */
    public void setScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Hiding waits until the page has scrolled past the whole header, but any upward scroll or a
     * return to the top shows it. With a header 120 px tall, a downward scroll to 50 changes
     * nothing, a downward scroll to 200 hides it, and any scroll up shows it. The headerHidden
     * checks keep repeated events from restarting the animation.
     */
    void onScrolled(int scrollY, boolean up) {
        if (scrollY <= 0 || up) {
            if (headerHidden) {
                showHeader(true);
            }
        } else if (!headerHidden && scrollY > getHeaderHeight()) {
            hideHeader(true);
        }
    }

    public void showHeader(boolean animation) {
        headerHidden = false;
        move(0, animation);
    }

    public void hideHeader(boolean animation) {
        headerHidden = true;
        // Moving up by the full container height puts the header just above its place; before
        // layout the height is 0 and nothing visibly moves.
        move(-getHeaderHeight(), animation);
    }

    private int getHeaderHeight() {
        return headerContainer == null ? 0 : headerContainer.getHeight();
    }

    private void move(float y, boolean animation) {
        if (headerContainer == null) {
            return;
        }
        // Cancelling first stops an earlier slide from finishing later and overriding this target.
        headerContainer.animate().cancel();
        if (animation) {
            headerContainer.animate().translationY(y).setDuration(ANIMATION_DURATION).start();
        } else {
            headerContainer.setTranslationY(y);
        }
    }

    /**
     * Puts the header back in place at once and makes the header view visible again.
     */
    public void refreshHeader() {
        showHeader(false);
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header leaves at once, without animation, and the banner view is made visible.
     */
    public void onBannerShown() {
        hideHeader(false);
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header is visible only while content is hidden; INVISIBLE in onContentShown keeps its
     * layout space, so translations still apply.
     */
    public void onContentHidden() {
        if (headerContainer != null) {
            headerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onContentShown() {
        if (headerContainer != null) {
            headerContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While content is shifted over the home the status bar takes the color of the panel behind
     * it; otherwise it is transparent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void updateStatusBar(boolean shifted, View secondaryView) {
        // setStatusBarColor exists only from Lollipop on, so older devices keep their status bar
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity == null) {
            return;
        }
        int color = Color.TRANSPARENT;
        if (shifted && secondaryView != null) {
            Drawable background = secondaryView.getBackground();
            // Only a plain ColorDrawable exposes one color; any other background leaves the bar
            // transparent.
            if (background instanceof ColorDrawable) {
                color = ((ColorDrawable) background).getColor();
            }
        }
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * The header takes the background of the panel behind it.
     */
    public void updateBackground(View secondaryView, View logoView, View menuView) {
        // A panel passed in takes precedence over the one stored by initHeader.
        View source = secondaryView != null ? secondaryView : this.secondaryView;
        if (source != null && headerContainer != null) {
            Drawable background = source.getBackground();
            // newDrawable gives the header its own Drawable object built from the source's
            // constant state, instead of the same instance the source view draws.
            if (background != null && background.getConstantState() != null) {
                headerContainer.setBackground(background.getConstantState().newDrawable());
            }
        }
    }

    @Override
    public void dismissContent(boolean refresh) {
        // Content goes back to translation 0 and the status bar tint is cleared whether or not
        // refresh is asked for; only a refresh also resets the header and shows the toolbar.
        fragment.setContentTranslation(0);
        updateStatusBar(false, secondaryView);
        if (refresh) {
            refreshHeader();
            if (layoutController != null) {
                layoutController.setToolbarVisible(true);
            }
        }
    }
}
