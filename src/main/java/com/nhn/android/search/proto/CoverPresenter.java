/*
 * Keeps the state of the section viewer's home cover: whether the cover and its search panel are
 * open and whether it is dimmed. It drives the views that show these states. Callers move the
 * section body with updateBody and pass the page scroll to setScrollY, which slides the cover up
 * to its own height. applyCoverInfo swaps in a special logo, background image and color, or falls
 * back to applyDefaultCover. Lifecycle and banner callbacks undim or fully reset the state.
 * dismissContent also puts the fragment's content back at translation 0.
 */
package com.nhn.android.search.proto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;

/**
 * The home cover of the section viewer: the logo area above the sections that can be opened over
 * the pages, with a search panel inside it. It keeps the open states, moves the section body out of
 * the way while the cover is open, and shows a special logo when one is given.
 */
public class CoverPresenter implements ContentHeaderHost {

    /**
     * Duration of the body slide in updateBody, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 250;
    /**
     * Alpha given to the cover, and to the optional header, while dimmed.
     */
    private static final float DIM_ALPHA = 0.4f;

    private final Activity activity;
    private final SectionViewerFragment fragment;
    private final ViewGroup coverContainer;
    private final View coverView;
    private final View.OnClickListener clickListener;

    private boolean coverOpened = false;
    private boolean searchPanelOpened = false;
    private boolean dimmed = false;
    /**
     * The last page scroll given, kept so onConfigurationChanged can reapply it.
     */
    private int scrollY = 0;
    /**
     * Only stored here by setCategory.
     */
    private String categoryCode;
    private int categoryOrder;

    private CoverPresenter(Activity activity, SectionViewerFragment fragment, ViewGroup coverContainer,
                           View coverView, View.OnClickListener clickListener) {
        this.activity = activity;
        this.fragment = fragment;
        this.coverContainer = coverContainer;
        this.coverView = coverView;
        this.clickListener = clickListener;
        // The default listener covers taps on the whole cover view; applyDefaultCover also gives
        // it to the logo.
        if (coverView != null && clickListener != null) {
            coverView.setOnClickListener(clickListener);
        }
    }

    /**
     * headerView is the optional view that follows the cover's dimming; the section viewer has
     * none.
     */
    public static CoverPresenter create(Activity activity, SectionViewerFragment fragment, ViewGroup coverContainer,
                                        View coverView, View headerView, View.OnClickListener clickListener) {
        CoverPresenter presenter = new CoverPresenter(activity, fragment, coverContainer, coverView, clickListener);
        // headerView is set after construction, so the constructor never sees it.
        presenter.headerView = headerView;
        return presenter;
    }

    private View headerView;

    public boolean isCoverOpened() {
        return coverOpened;
    }

    public boolean isSearchPanelOpened() {
        return searchPanelOpened;
    }

    public void openCover(boolean animated) {
        coverOpened = true;
        // Opening marks the cover selected and makes it visible.
        if (coverView != null) {
            coverView.setSelected(true);
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void closeCover(boolean animated) {
        coverOpened = false;
        if (coverView != null) {
            // Closing only clears the selected state; the cover view keeps its visibility.
            coverView.setSelected(false);
        }
    }

    public void openSearchPanel() {
        searchPanelOpened = true;
        // The panel is looked up inside the cover view, so with no cover view only the flag
        // changes.
        View panel = findCoverView(R.id.customcover_search_panel);
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    public void resetSearchPanel() {
        searchPanelOpened = false;
        View panel = findCoverView(R.id.customcover_search_panel);
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the section body below the open cover, or back to its place.
     */
    public void updateBody(View body, boolean open, boolean animated) {
        if (body == null) {
            return;
        }
        // The body moves down by the cover's current height; with a cover 300 px tall, opening
        // moves it to 300 and closing to 0. With no cover view the target is always 0.
        float target = open && coverView != null ? coverView.getHeight() : 0;
        // Cancelling first keeps an earlier slide from finishing after this one and overriding it.
        body.animate().cancel();
        if (animated) {
            body.animate().translationY(target).setDuration(ANIMATION_DURATION).start();
        } else {
            body.setTranslationY(target);
        }
    }

    /**
     * Closes the cover and the search panel; the body goes back to its place.
     */
    public void resetState() {
        // Closing and undimming happen without animation.
        closeCover(false);
        resetSearchPanel();
        setDimmed(false);
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        // Dimmed gives 0.4, otherwise full opacity 1.
        float alpha = dimmed ? DIM_ALPHA : 1f;
        if (coverContainer != null) {
            coverContainer.setAlpha(alpha);
        }
        if (headerView != null) {
            headerView.setAlpha(alpha);
        }
    }

    /**
     * The cover follows the scroll position of the pages, up to its own height.
     */
    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
        if (coverContainer != null) {
            int max = coverContainer.getHeight();
            // The scroll is clamped to the range 0 to the container's height, then negated. With a
            // 200 px container, scrollY 150 gives -150, scrollY 500 gives -200 and a negative
            // scroll gives 0. Before layout the height is 0, so there is no cap and the cover
            // moves by the whole scroll.
            coverContainer.setTranslationY(-Math.min(Math.max(scrollY, 0), max > 0 ? max : Integer.MAX_VALUE));
        }
    }

    public void setCategory(String categoryCode, int order) {
        this.categoryCode = categoryCode;
        this.categoryOrder = order;
    }

    /**
     * Shows a special logo and its background. Null shows the default logo.
     */
    public void applyCoverInfo(CoverInfo coverInfo, View secondaryView) {
        // The view with this id must be an ImageView, or the cast throws.
        ImageView logo = (ImageView) findCoverView(R.id.cover_text_logo);
        View background = findCoverView(R.id.cover_image);
        // A cover with no logo bytes falls back to the default cover and also clears the
        // background image.
        if (coverInfo == null || coverInfo.logoImage == null) {
            applyDefaultCover(secondaryView, false);
            return;
        }
        // decodeByteArray returns null for bytes it cannot decode, which leaves the logo empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(coverInfo.logoImage, 0, coverInfo.logoImage.length);
        if (logo != null) {
            logo.setImageBitmap(bitmap);
            final String landingUrl = coverInfo.landingUrl;
            // An empty landing URL keeps the default listener; otherwise a tap opens that URL in
            // the in-app browser.
            logo.setOnClickListener(TextUtils.isEmpty(landingUrl) ? clickListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserLauncher.openInAppBrowser(activity, landingUrl);
                }
            });
        }
        if (background instanceof ImageView) {
            // With no background bytes the image is cleared, so an earlier special background does
            // not linger.
            if (coverInfo.backgroundImage != null) {
                ((ImageView) background).setImageBitmap(BitmapFactory.decodeByteArray(coverInfo.backgroundImage, 0,
                        coverInfo.backgroundImage.length));
            } else {
                ((ImageView) background).setImageBitmap(null);
            }
        }
        // A missing or unparseable color leaves both backgrounds unchanged.
        int color = parseColor(coverInfo.backgroundColor);
        if (color != 0 && coverContainer != null) {
            coverContainer.setBackgroundColor(color);
            if (secondaryView != null) {
                secondaryView.setBackgroundColor(color);
            }
        }
    }

    /**
     * The plain logo on the home background. keepBackground leaves a cover image that is already
     * shown.
     */
    public void applyDefaultCover(View secondaryView, boolean keepBackground) {
        ImageView logo = (ImageView) findCoverView(R.id.cover_text_logo);
        if (logo != null) {
            // The app icon stands in as the plain logo, and taps go back to the default listener.
            logo.setImageResource(R.drawable.appicon);
            logo.setOnClickListener(clickListener);
        }
        if (coverContainer != null) {
            coverContainer.setBackgroundResource(R.color.main_background);
        }
        // With keepBackground false the cover image is cleared.
        if (!keepBackground) {
            View background = findCoverView(R.id.cover_image);
            if (background instanceof ImageView) {
                ((ImageView) background).setImageBitmap(null);
            }
        }
    }

    /**
     * A missing leading '#' is added, so "ff0000" and "#ff0000" both parse to red. Empty or
     * invalid text gives 0, and so does a color that parses to 0 (fully transparent black);
     * callers treat 0 as no color.
     */
    private static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private View findCoverView(int id) {
        return coverView == null ? null : coverView.findViewById(id);
    }

    public void onContentHidden() {
        if (coverContainer != null) {
            coverContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onContentShown() {
        if (coverContainer != null) {
            coverContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reapplies the last scroll so the clamp uses the container height after the configuration
     * change.
     */
    public void onConfigurationChanged() {
        setScrollY(scrollY);
    }

    /**
     * Only the dimming is undone on pause; the open states stay as they are.
     */
    public void onPause() {
        setDimmed(false);
    }

    /**
     * A banner brings a full reset: cover closed, search panel hidden and dimming removed.
     */
    public void onBannerShown() {
        resetState();
    }

    @Override
    public void dismissContent(boolean refresh) {
        // Content always returns to translation 0; only a refresh also resets the cover state.
        fragment.setContentTranslation(0);
        if (refresh) {
            resetState();
        }
    }
}
