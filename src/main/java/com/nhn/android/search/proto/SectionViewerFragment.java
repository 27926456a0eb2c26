/*
 * Shows a horizontally paged set of section views under a cover layer. The pager's adapter
 * positions map onto the visible panels of MenuPanelManager by taking the position modulo the
 * visible count, offset by the adapter's first position. Each page change reports the panel's
 * category to a CoverPresenter, which also opens and closes the cover and its search panel.
 * bindCoverView fills the cover with a weather picture, a random gallery photo or the custom cover
 * info, and a local broadcast receiver rebinds it once fresh weather arrives. onCreate must run
 * before onCreateView: it builds the SectionViewController. onCreateView creates the presenter
 * before the adapter, then picks the first page. The resume and pause callbacks play the logo
 * animation, and close the cover and cancel that animation.
 */
package com.nhn.android.search.proto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.AppFeatures;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelCategory;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.feature.cover.CoverManager;
import com.nhn.android.search.lab.feature.cover.CoverManager2;
import com.nhn.android.search.lab.feature.cover.gallery.CoverPhoto;
import com.nhn.android.search.lab.feature.cover.gallery.GalleryItem;
import com.nhn.android.search.lab.feature.cover.gallery.PackageCoverGroup;
import com.nhn.android.search.lab.feature.cover.gallery.WeatherCover;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.recog.SearchRecogPanelView;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.weather.WeatherNotiConstants.WeatherIcons;
import com.nhn.android.search.weather.WeatherNotiManager;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
@TargetApi(value=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SectionViewerFragment
extends AbsHomeFragment {
    /**
     * The included cover layout. bindCoverView applies its theme and toggles its dark logo, even
     * when it is handed a different container view.
     */
    private View coverView;
    /**
     * Set by setCoverInfo when the cover info carries a cover image URL, or both an image URL and
     * a landing URL. When this is true and the special-logo preference is on, bindCoverView picks
     * no gallery cover.
     */
    private boolean hasCustomCover = false;
    private boolean keepCoverOnPause;
    /**
     * Resolved in the constructor. initPage uses it only when no initial panel id was given.
     */
    private String categoryId;
    /**
     * Initial panel. When it is non-null, initPage moves straight to this panel instead of going
     * through the category.
     */
    private String panelId = null;
    /**
     * Last id the adapter reported through onPendingPanelChanged.
     */
    private String pendingPanelId;
    /**
     * Last id the adapter reported through onVisiblePanelChanged.
     */
    private String visiblePanelId;
    /**
     * Held here so that a presenter created later in onCreateView still receives the scroll value
     * set earlier.
     */
    private int scrollPosition = 0;
    private SectionViewAdapter sectionViewAdapter;
    /**
     * Package-visible. It is created in onCreate and handed to the adapter in setupPageAdapter, so
     * onCreate must run first.
     */
    SectionViewController sectionViewController = null;
    private CoverPresenter coverPresenter;
    /**
     * Closes the cover without animation whenever the recognition panel reports that it is hidden.
     */
    private RecogPanelController recogPanelController = new RecogPanelController() {
        @Override
        protected void onPanelHidden() {
            updateCoverVisibility(false);
        }
    };
    private ViewPager viewPager;
    /**
     * Besides being the pager's listener, it is called directly whenever the target page already
     * is the current item, because the pager raises onPageSelected only on an actual change.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewGroup coverContainer;
    private View backgroundView;
    private View panelContainer;
    /**
     * A cover show requested before the view exists. The end of onCreateView consumes it and
     * resets it.
     */
    private boolean pendingCoverShow;
    /**
     * Created only by playCoverAnimation, so it stays null until the first play.
     */
    private AnimatorSet showAnimatorSet = null;
    /**
     * Created only by playAnimatorSequence.
     */
    private AnimatorSet chainAnimatorSet = null;
    /**
     * Lets the adapter ask isPanelUnavailable about a panel id.
     */
    private AbsHomeFragment.SectionChangeListener sectionChangeListener = new AbsHomeFragment.SectionChangeListener() {
        @Override
        public boolean isUnavailable(String id) {
            return isPanelUnavailable(id);
        }
    };
    private CoverInfo coverInfo;
    /**
     * Supplies the background color applied in onResume.
     */
    private final HomeTheme homeTheme = new HomeTheme();
    /**
     * Package-visible hook that onCreateView notifies once the presenter, the adapter and the
     * first page are set up.
     */
    ViewReadyListener viewReadyListener;
    /**
     * Reset to 0 each time a chain starts. It is incremented once when the whole chain set ends,
     * not once per step.
     */
    private int animationIndex = 0;
    /**
     * Passed to CoverPresenter.create and routed to onCoverClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCoverClick(view);
        }
    };
    /**
     * Records the panel ids the adapter reports, for getPendingPanelId and getVisiblePanelId.
     */
    private LightMainCallback adapterListener = new LightMainCallback() {
        @Override
        public void onPendingPanelChanged(String id) {
            pendingPanelId = id;
        }

        @Override
        public void onVisiblePanelChanged(String id) {
            visiblePanelId = id;
        }
    };

    /**
     * Android re-creates fragments through the public no-argument constructor. In that case
     * categoryId, panelId and the initial content view stay unset.
     */
    public SectionViewerFragment() {
    }

    /**
     * A missing category is derived from the panel. With categoryId null and a panel id whose
     * panel is found, its parentId is used. If the panel is not found, or no panel id is given
     * either, the category becomes "TODAY".
     */
    public SectionViewerFragment(String categoryId, String panelId, View initialPageView) {
        if (categoryId == null) {
            if (panelId != null) {
                PanelData panel = MenuPanelManager.getInstance().findPanel(panelId);
                categoryId = panel != null ? panel.parentId() : "TODAY";
            } else {
                categoryId = "TODAY";
            }
        }
        this.categoryId = categoryId;
        this.panelId = panelId;
        // The page view is stored in the base class's content view field.
        this.contentView = initialPageView;
    }

    /**
     * Factor 1.5 makes the easing stronger than the default factor of 1. It is used by the growing
     * step of the logo animations.
     */
    private Interpolator createAccelerateInterpolator() {
        return new AccelerateInterpolator(1.5f);
    }

    /**
     * The matching deceleration, used by the shrinking step back to scale 1.
     */
    private Interpolator createDecelerateInterpolator() {
        return new DecelerateInterpolator(1.5f);
    }

    /**
     * Opens the search panel on the cover. It enables gestures, dismisses the content without
     * dismissing the banner, resets and then opens the search panel, and expands the body with
     * animation.
     */
    private void showCoverPanel() {
        this.setGestureEnabled(true);
        this.dismissContent(false);
        this.coverPresenter.resetSearchPanel();
        this.coverPresenter.openSearchPanel();
        this.coverPresenter.updateBody(this.panelContainer, true, true);
    }

    /**
     * Each set is checked for null because it exists only after its animation has been played
     * once.
     */
    private void cancelAnimations() {
        if (this.showAnimatorSet != null) {
            this.showAnimatorSet.cancel();
        }
        if (this.chainAnimatorSet != null) {
            this.chainAnimatorSet.cancel();
        }
    }

    /**
     * Must run after coverPresenter is created. The adapter receives the presenter, and the
     * onPageSelected(0) call below immediately calls coverPresenter.setCategory.
     */
    private void setupPageAdapter() {
        this.sectionViewAdapter = new SectionViewAdapter(this.getActivity(), false, this.coverPresenter);
        this.sectionViewAdapter.sectionViewController = this.sectionViewController;
        this.sectionViewAdapter.setScrollTouchListener(this.scrollTouchListener);
        this.sectionViewAdapter.setMainCallback(this.adapterListener);
        this.sectionViewAdapter.setPageListener(this.pageListener);
        this.sectionViewAdapter.setSectionChangeListener(this.sectionChangeListener);
        // On API 16 to 19, and also whenever WebEngine.isNaverWebView() is true, the pages get a
        // margin of -1 pixel, so neighbouring pages overlap by one pixel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.viewPager.setPageMargin(-1);
        } else if (WebEngine.isNaverWebView()) {
            this.viewPager.setPageMargin(-1);
        }
        // Only one page on each side of the current one is kept alive.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this.sectionViewAdapter);
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The guard on count avoids a modulo by zero when no panel is visible.
                int count = MenuPanelManager.getInstance().getVisibleCount();
                if (count > 0) {
                    // Maps an adapter position onto a visible panel. With 5 visible panels,
                    // position 12 selects panel 12 % 5 = 2.
                    PanelData panel = MenuPanelManager.getInstance().getVisiblePanel(position % count);
                    coverPresenter.setCategory(panel.category.getCode(), panel.getOrderInVisiblesInCategory());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        // Reports the category for position 0 right away, because setting the adapter does not
        // call the listener.
        this.pageChangeListener.onPageSelected(0);
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                noOp();
            }
        });
        // Keeps the footer tip and the category selection flags in step with the adapter's data.
        this.sectionViewAdapter.setOnDataChangedListener(new SectionViewAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                updateFooterVisibility();
            }
        });
    }

    /**
     * Chooses the starting page. Without a panel id it opens the category's page within the first
     * cycle; otherwise it moves to that panel without smooth scrolling.
     */
    private void initPage() {
        if (this.panelId == null) {
            this.selectPageForPanel(this.sectionViewAdapter.getFirstPosition(), this.categoryId);
        } else {
            this.moveToPanel(this.panelId, false, false);
        }
    }

    private void noOp() {
    }

    /**
     * Sets the current section view's initial scroll Y to -1 before the base class handles a
     * volume key. This is skipped when WebEngine.isNaverWebView() is true or before the controller
     * exists.
     */
    private void resetScrollPosition() {
        if (!WebEngine.isNaverWebView() && this.sectionViewController != null) {
            SectionView sectionView = this.sectionViewController.getCurrentView();
            if (sectionView != null) {
                sectionView.setInitialScrollY(-1);
            }
        }
    }

    /**
     * Animates a float from one value to another over the given duration. With no listener, each
     * value is applied to both the X and Y scale of the view. A given listener replaces that
     * scaling entirely.
     */
    private ValueAnimator createValueAnimator(final View view, float from, float to, int duration, Interpolator interpolator, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (listener == null) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            });
        } else {
            animator.addUpdateListener(listener);
        }
        return animator;
    }

    /**
     * Resolves the category's index; a result of 0 or less falls back to findCategoryIndex(0, id).
     * If the target equals the current item, it moves one whole cycle toward the middle so the
     * pager still changes page. Example: visible count 5, adapter count 100, current item 60 and
     * target 60 gives 60 > 50, so the target becomes 55. Otherwise, when the target equals the
     * current item, onPageSelected is called directly.
     */
    private void selectPageForPanel(int baseIndex, String id) {
        int pos;
        int index = MenuPanelManager.getInstance().getCategoryIndex(id);
        if (index <= 0) {
            index = MenuPanelManager.getInstance().findCategoryIndex(0, id);
        }
        pos = baseIndex + index;
        if (baseIndex > 0 && pos == this.viewPager.getCurrentItem()) {
            pos = pos > this.sectionViewAdapter.getCount() / 2 ? pos - MenuPanelManager.getInstance().getVisibleCount() : pos + MenuPanelManager.getInstance().getVisibleCount();
        }
        if (pos != this.viewPager.getCurrentItem()) {
            this.viewPager.setCurrentItem(pos, false);
            return;
        }
        this.pageChangeListener.onPageSelected(pos);
    }

    /**
     * Does nothing without a container or a presenter. A null container happens when this is
     * called from setCoverInfo or the weather receiver while no view exists.
     */
    private void bindCoverView(View containerView, boolean checkWeather) {
        if (containerView == null) {
            return;
        }
        if (this.coverPresenter == null) {
            return;
        }
        // Below Lollipop the bottom shadow strip is hidden up front. The cover branches below may
        // still set its background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            containerView.findViewById(R.id.cover_bottom).setVisibility(View.GONE);
        }
        containerView.findViewById(R.id.weather_icon).setVisibility(View.GONE);
        containerView.findViewById(R.id.weather_temp).setVisibility(View.GONE);
        containerView.findViewById(R.id.cover_copyright).setVisibility(View.GONE);

        boolean showSpecialLogo = AppPreferences.getInstance().getBoolean("keyLabCoverShowSpecialLogo", false);
        GalleryItem coverItem = null;
        // a custom cover together with the special logo suppresses the gallery cover
        if (this.hasCustomCover == false || !showSpecialLogo) {
            // With checkWeather true, which is the path the weather receiver takes, a weather
            // cover is tried. Otherwise a random gallery cover is picked.
            if (checkWeather) {
                coverItem = new WeatherCover();
            } else {
                coverItem = CoverManager2.pickRandomCover(this.getContext());
            }
        }
        SearchRecogPanelView recogPanelView = (SearchRecogPanelView) containerView.findViewById(R.id.customcover_search_panel);

        if (coverItem != null) {
            boolean imageSet = false;
            containerView.findViewById(R.id.cover_fadeout_layer).setVisibility(View.VISIBLE);
            if (coverItem instanceof WeatherCover) {
                // A weather code of -1 means there is no weather data. The code is otherwise used
                // directly as an index into COVER_ICONS.
                int code = WeatherNotiManager.getWeatherCode();
                int temp = WeatherNotiManager.getTemperature();
                if (code != -1) {
                    try {
                        ImageView coverView = (ImageView) containerView.findViewById(R.id.cover_image);
                        coverView.setImageResource(WeatherIcons.COVER_ICONS[code]);
                        containerView.findViewById(R.id.weather_icon).setVisibility(View.VISIBLE);
                        containerView.findViewById(R.id.weather_temp).setVisibility(View.VISIBLE);
                        ((TextView) containerView.findViewById(R.id.weather_temp)).setText(temp + "\u00b0");
                        CoverManager2.applyTheme(this.coverView, recogPanelView, false);
                        containerView.findViewById(R.id.cover_bottom).setBackgroundResource(R.drawable.cover_shadow_top_dark);
                        imageSet = true;
                    } catch (Throwable throwable) {
                        // Even on failure, the refresh path still re-arms the weather receiver
                        // before rethrowing.
                        if (checkWeather == false) {
                            // unregister and register for weather
                            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.weatherReceiver);
                            LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.weatherReceiver, this.weatherFilter);
                            WeatherNotiManager.requestUpdate(this.getContext());
                        }
                        // The failure is rethrown, so it propagates to the caller of
                        // bindCoverView.
                        throw throwable;
                    }


                }
                // On the refresh path, whether or not an image was set, the receiver is
                // unregistered before registering. LocalBroadcastManager keeps one record per
                // registration, so this leaves at most one, and a fresh weather update is
                // requested. The receiver then calls back here with checkWeather set to true.
                if (checkWeather == false) {
                    // unregister and register for weather
                    LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.weatherReceiver);
                    LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.weatherReceiver, this.weatherFilter);
                    WeatherNotiManager.requestUpdate(this.getContext());
                }

            } else if (coverItem instanceof CoverPhoto) {
                CoverPhoto photo = (CoverPhoto) coverItem;

                // A photo counts only when its path is non-empty and the file exists. Otherwise
                // imageSet stays false.
                String path = photo.path;
                if (!TextUtils.isEmpty(path)) {
                    File coverFile = new File(path);
                    if (coverFile != null && coverFile.exists()) {
                        ImageView coverView = (ImageView) containerView.findViewById(R.id.cover_image);
                        coverView.setImageURI(Uri.fromFile(coverFile));
                        imageSet = true;
                        // A dark photo gets the dark logo, the non-light theme and the dark
                        // shadow. An almost-white photo hides the logo and uses the light theme
                        // and the light shadow.
                        if (!photo.almostWhite) {
                            this.coverView.findViewById(R.id.cover_dark_logo).setVisibility(View.VISIBLE);
                            CoverManager2.applyTheme(this.coverView, recogPanelView, false);

                            containerView.findViewById(R.id.cover_bottom).setBackgroundResource(R.drawable.cover_shadow_top_dark);
                        } else {
                            this.coverView.findViewById(R.id.cover_dark_logo).setVisibility(View.GONE);
                            CoverManager2.applyTheme(this.coverView, recogPanelView, true);
                            containerView.findViewById(R.id.cover_bottom).setBackgroundResource(R.drawable.cover_shadow_top_light);
                        }

                        // Photos from a package group also show the author's name. Clicking that
                        // name opens the author URL, if there is one, in another activity, and
                        // keeps the cover through the resulting pause.
                        if (coverItem instanceof PackageCoverGroup) {
                            PackageCoverGroup packageCoverGroup = (PackageCoverGroup) coverItem;


                            final String coverCopyRightUrl = packageCoverGroup.authorUrl;
                            containerView.findViewById(R.id.weather_icon).setVisibility(View.VISIBLE);
                            containerView.findViewById(R.id.cover_copyright).setVisibility(View.VISIBLE);
                            ((TextView) containerView.findViewById(R.id.cover_copyright)).setText(packageCoverGroup.authorName);
                            containerView.findViewById(R.id.cover_copyright).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(coverCopyRightUrl) == false) {
                                        keepCoverOnPause = true;
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(coverCopyRightUrl)));
                                    }
                                }
                            });
                        }
                    }
                }
            }
            // Any cover that failed to set an image is dropped, so the block below falls back to
            // the cover info.
            if (!imageSet) {

                coverItem = null;
            }
        }
        // With no gallery image, the theme is reset, the fade layer is hidden, and the image is
        // cleared. The custom cover info is then applied to the secondary view.
        if (coverItem == null) {
            CoverManager2.applyTheme(this.coverView, recogPanelView, false);
            containerView.findViewById(R.id.cover_fadeout_layer).setVisibility(View.GONE);
            ((ImageView) containerView.findViewById(R.id.cover_image)).setImageBitmap(null);

            try {
                coverPresenter.applyCoverInfo(coverInfo, this.secondaryView);
            } catch (Throwable t) {
                // If applying the cover info fails, it is tried once more with null. A second
                // failure is ignored.
                t.printStackTrace();
                try {
                    coverPresenter.applyCoverInfo(null, this.secondaryView);
                } catch (Throwable ignore) {
                }
            }
        } else {
            // A gallery image is showing, so the secondary view gets the default cover instead.
            coverPresenter.applyDefaultCover(this.secondaryView, true);
        }
    }

    /**
     * Plays the animators one after another on a fresh set stored in chainAnimatorSet, after
     * startDelay milliseconds, so that cancelAnimations can stop it.
     */
    private void playAnimatorSequence(final List<Animator> animators, int startDelay) {
        this.animationIndex = 0;
        this.chainAnimatorSet = new AnimatorSet();
        this.chainAnimatorSet.playSequentially(animators);
        this.chainAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationIndex++;
            }
        });
        this.chainAnimatorSet.setStartDelay(startDelay);
        this.chainAnimatorSet.start();
    }

    /**
     * A null or empty id always counts as unavailable. Any other id is reported by
     * ServiceUrls.isTrustedHost.
     */
    private boolean isPanelUnavailable(String panelId) {
        // A null or empty id is reported as unavailable without consulting ServiceUrls.
        if (TextUtils.isEmpty(panelId)) {
            return true;
        }
        return ServiceUrls.isTrustedHost(panelId);
    }

    /**
     * Returns an adapter position for a panel id. A visible panel gives its own index. A panel
     * flagged visible but not listed gives the first panel of its category. A hidden panel gives
     * the visible panel that shares its parent. An unknown id gives 0. The adapter's first
     * position is then added.
     */
    private int indexOfPanel(String panelId) {
        int baseIndex = MenuPanelManager.getInstance().indexOfVisiblePanel(panelId);
        if (baseIndex == -1) {
            PanelData panel = MenuPanelManager.getInstance().findPanel(panelId);
            if (panel != null) {
                if (panel.visible) {
                    PanelCategory category = panel.category;
                    PanelData first =
                            MenuPanelManager.getInstance()
                                    .getPanelsInCategory(category.getCode())[0];
                    baseIndex = MenuPanelManager.getInstance()
                            .indexOfVisiblePanel(first.id());
                } else {
                    PanelData visible =
                            MenuPanelManager.getInstance().findPanelByParentId(panel.parentId());
                    baseIndex = MenuPanelManager.getInstance()
                            .indexOfVisiblePanel(visible.id());
                }
            } else {
                baseIndex = 0;
            }
        }
        return baseIndex + sectionViewAdapter.getFirstPosition();
    }

    /**
     * Acts only while the cover is open. It closes the cover, collapses the body and disables
     * gestures, with animation only when asked.
     */
    private void updateCoverVisibility(boolean animated) {
        if (this.coverPresenter.isCoverOpened()) {
            this.coverPresenter.closeCover(animated);
            this.coverPresenter.updateBody(this.panelContainer, false, animated);
            this.setGestureEnabled(false);
        }
    }

    /**
     * Grows the view from 0 to 1.2 over 400 ms, settles it back to 1.0 over 400 ms, then holds it
     * for 300 ms, 1100 ms in all. The view is made visible as the first step starts.
     */
    private List<Animator> createShowAnimators(final View view) {
        ValueAnimator valueAnimator1 = createValueAnimator(view, 0.0F, 1.2F, 400, createAccelerateInterpolator(), null);
        valueAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        ValueAnimator valueAnimator2 = createValueAnimator(view, 1.2F, 1.0F, 400, createDecelerateInterpolator(), null);
        ValueAnimator valueAnimator3 = createValueAnimator(view, 1.0F, 1.0F, 300, null, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // holds the logo at its final scale
            }
        });

        return Arrays.asList(new Animator[]{valueAnimator1, valueAnimator2, valueAnimator3});
    }

    /**
     * Scales the view from 1.0 up to 1.2 and back to 1.0 in two 400 ms steps, then holds it for
     * 400 ms, 1200 ms in all. The view is made visible when the sequence starts.
     */
    private List<Animator> createHideAnimators(final View cover) {
        ValueAnimator valueAnimator1 = createValueAnimator(cover, 1.0F, 1.2F, 400, createAccelerateInterpolator(), null);
        valueAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cover.setVisibility(View.VISIBLE);
            }
        });
        ValueAnimator valueAnimator2 = createValueAnimator(cover, 1.2F, 1.0F, 400, createDecelerateInterpolator(), null);
        ValueAnimator valueAnimator3 = createValueAnimator(cover, 1.0F, 1.0F, 400, null, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // holds the logo at its final scale
            }
        });

        return Arrays.asList(new Animator[]{valueAnimator1, valueAnimator2, valueAnimator3});
    }

    /**
     * coverView must be found first, because the search panel stub and the voice icon are looked
     * up inside it.
     */
    private void bindViews(View rootView) {
        this.viewPager = (ViewPager) rootView.findViewById(R.id.section_pager);
        this.coverContainer = (ViewGroup) rootView.findViewById(R.id.search_cover_container);

        this.coverView = rootView.findViewById(R.id.cover_include);

        View panelViewStub = this.coverView.findViewById(R.id.customcover_search_panel);
        this.panelContainer = rootView.findViewById(R.id.section_body_container);

        // The recognition panel controller gets the search panel stub, the body container and the
        // voice icon.
        this.recogPanelController.bind(panelViewStub, this.panelContainer,
                (ImageView) this.coverView.findViewById(R.id.cover_voice),
                false);
        CoverManager2.bindLongClickListeners(this.coverView);

        rootView.requestLayout();
    }

    /**
     * Rebuilds the visible panel list and the adapter data, then re-selects the current panel. The
     * category is reported from the index modulo the visible count. If the target equals the
     * current item, it shifts by one cycle toward the middle. Example: first position 50, visible
     * count 5, adapter count 100, current item 52 and target 52 gives 52 >= 50, so the target
     * becomes 47. scrollToPage then receives -3 and adds the 50 back.
     */
    public void refreshPanels() {
        MenuPanelManager.getInstance().resetVisiblePanels();
        updateFooterVisibility();
        sectionViewAdapter.notifyDataSetChanged();
        int indexForCurrentPanel = indexOfPanel(
                MenuPanelManager.getInstance().getCurrentPanelId());
        int panelIndex = indexForCurrentPanel % MenuPanelManager.getInstance().getVisibleCount();
        PanelData panel = MenuPanelManager.getInstance().getVisiblePanel(panelIndex);
        coverPresenter.setCategory(panel.category.getCode(), panel.getOrderInVisiblesInCategory());
        if (indexForCurrentPanel == viewPager.getCurrentItem()) {
            int count = MenuPanelManager.getInstance().getVisibleCount();
            if (indexForCurrentPanel < sectionViewAdapter.getCount() / 2) {
                indexForCurrentPanel += count;
            } else {
                indexForCurrentPanel -= count;
            }
        }
        scrollToPage(indexForCurrentPanel - sectionViewAdapter.getFirstPosition(), false);
    }

    public String getPendingPanelId() {
        return pendingPanelId;
    }

    public String getVisiblePanelId() {
        return visiblePanelId;
    }

    /**
     * Needs the controller that onCreate creates.
     */
    void refreshSectionViews() {
        this.sectionViewController.refresh();
    }

    public void resumeSections() {
        if (this.sectionViewController != null) {
            this.sectionViewController.resume();
        }
    }

    /**
     * Runs the notification script on the current page's web view. It does nothing when no page
     * carries the current position as its tag.
     */
    public void showFooterBanner() {
        Logger.d("SectionViewerFragment", "showFooterBanner");
        WebView webView = this.getWebView();
        if (webView != null) {
            webView.loadUrl("javascript:naver.main.NaverApp.notifyAppEvent()");
        }
    }

    /**
     * With at most one page, or exactly two pages with "REST" among the visible panels, the tip is
     * hidden and every visible category is marked unselected. Otherwise the tip is shown and every
     * category is marked selected. coverContainer must already be bound.
     */
    public void updateFooterVisibility() {
        PanelData[] visiblePanels = MenuPanelManager.getInstance().getVisiblePanels();
        if (this.sectionViewAdapter != null && this.sectionViewAdapter.getCount() <= 1) {
            this.coverContainer.findViewById(R.id.tip).setVisibility(View.GONE);
            for (int i = 0; i < visiblePanels.length; i++) {
                visiblePanels[i].category.selected = false;
            }
        } else {
            // two pages where one of them is "REST" count as a single page
            boolean onlyRest = false;
            // Only an adapter count of exactly 2 triggers the "REST" check.
            if (this.sectionViewAdapter != null && this.sectionViewAdapter.getCount() == 2) {
                for (int i = 0; i < visiblePanels.length; i++) {
                    if ("REST".equals(visiblePanels[i].id())) {
                        onlyRest = true;
                        break;
                    }
                }
            }
            if (onlyRest) {
                this.coverContainer.findViewById(R.id.tip).setVisibility(View.GONE);
                for (int i = 0; i < visiblePanels.length; i++) {
                    visiblePanels[i].category.selected = false;
                }
            } else {
                this.coverContainer.findViewById(R.id.tip).setVisibility(View.VISIBLE);
                for (int i = 0; i < visiblePanels.length; i++) {
                    visiblePanels[i].category.selected = true;
                }
            }
        }
    }

    /**
     * When the dimming feature is on, the cover is dimmed while the content is translated and
     * undimmed at translation 0. The background view shows only while translated. It is null until
     * onResume looks it up.
     */
    @Override
    protected void setContentTranslation(float contentTransY) {
        super.setContentTranslation(contentTransY);
        if (AppFeatures.isCoverDimEnabled()) {
            if (contentTransY == 0.0F) {
                this.coverPresenter.setDimmed(false);
            } else {
                this.coverPresenter.setDimmed(true);
            }
        }
        if (this.backgroundView != null) {
            this.backgroundView.setVisibility(contentTransY != 0.0F ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPageChanged(int position) {
        this.sectionViewController.onPageChanged(position);
    }

    /**
     * Takes a page index relative to the adapter's first position, not a raw adapter position.
     */
    public void scrollToPage(int pageIndex, boolean smoothScroll) {
        this.viewPager.setCurrentItem(pageIndex + sectionViewAdapter.getFirstPosition(), smoothScroll);
    }

    /**
     * The base index is the start of the current cycle. With current item 23 and visible count 5,
     * the base is 23 - 3 = 20. The panel's page is then chosen within that cycle.
     */
    public void selectPanel(String panelId) {

        int index = this.viewPager.getCurrentItem();
        int baseIndex = index - index %
                MenuPanelManager.getInstance().getVisibleCount();
        this.sectionViewController.onPageMove();
        this.selectPageForPanel(baseIndex, panelId);
    }

    /**
     * Before the parent panel is selected, a non-empty target id is set as the label of the
     * parent's tab category.
     */
    public void setPanelSelection(String parentPanelId, String targetPanelId) {
        if (!TextUtils.isEmpty(targetPanelId)) {
            MenuPanelManager.getInstance().findTabCategory(parentPanelId).setLabel(targetPanelId);
        }
        selectPanel(parentPanelId);
    }

    /**
     * An id that is not visible falls back to index 0. When the resulting position is already
     * current, onPageSelected is called directly so the presenter's category still updates.
     */
    public void moveToPanel(String panelId, boolean smoothScroll, boolean resetCover) {
        int index = MenuPanelManager.getInstance().indexOfVisiblePanel(panelId);
        if (index == -1) {
            index = 0;
        }
        if (resetCover) {
            this.coverPresenter.resetState();
        }
        index += this.sectionViewAdapter.getFirstPosition();
        if (index != this.viewPager.getCurrentItem()) {
            this.viewPager.setCurrentItem(index, smoothScroll);
        } else {
            this.pageChangeListener.onPageSelected(index);
        }
    }

    /**
     * Removes any dimming that the content translation left, when the feature is on.
     */
    @Override
    protected void dismissContent(boolean dismissBanner) {
        super.dismissContent(dismissBanner);
        if (AppFeatures.isCoverDimEnabled()) {
            this.coverPresenter.setDimmed(false);
        }
    }

    /**
     * Without a custom cover, or with null info, an empty CoverInfo is stored instead. An image
     * URL counts only together with a landing URL. The cover is rebound at once, and bindCoverView
     * returns early if the view does not exist yet.
     */
    public void setCoverInfo(boolean hasCustomCover, CoverInfo coverInfo) {
        if (hasCustomCover && coverInfo != null) {
            this.coverInfo = coverInfo;
        } else {
            this.coverInfo = new CoverInfo();
        }

        boolean hasCoverImageUrl = this.coverInfo.coverImageUrl != null;
        boolean hasImageUrl = this.coverInfo.imageUrl != null && this.coverInfo.landingUrl != null;


        this.hasCustomCover = hasCoverImageUrl || hasImageUrl;
        this.refreshCover(this.getView());
    }

    /**
     * The value is stored even before the presenter exists. onCreateView passes it on when it
     * creates the presenter.
     */
    public void setScrollPosition(int scrollY) {
        this.scrollPosition = scrollY;
        if (this.coverPresenter != null) {
            this.coverPresenter.setScrollY(this.scrollPosition);
        }
    }

    /**
     * A selected target closes the open cover with animation. Any other target opens the search
     * panel.
     */
    public void onCoverClick(View target) {
        if (target.isSelected()) {
            this.updateCoverVisibility(true);
        } else {
            this.showCoverPanel();
        }
    }

    /**
     * Opens the cover itself, not only the search panel, and expands the body with animation
     * whatever the given flag is.
     */
    void showCoverForced(boolean animated) {
        this.setGestureEnabled(true);
        this.coverPresenter.openCover(animated);
        this.coverPresenter.updateBody(this.panelContainer, true, true);
    }

    /**
     * Closes the open cover, or failing that the open search panel, and returns true. It returns
     * false only when neither is open.
     */
    @Override
    public boolean canShowBanner() {
        boolean canShowBanner = true;

        if (this.coverPresenter.isCoverOpened() == canShowBanner) {
            this.updateCoverVisibility(true);
        } else if (this.coverPresenter.isSearchPanelOpened() == canShowBanner) {
            this.hideCoverPanel();
        } else {
            canShowBanner = false;
        }
        return canShowBanner;
    }

    /**
     * Jumps within the current cycle to the panel that the clicked view's tags name, under the
     * tag's tab index. An unknown panel throws IllegalStateException. Clicking the panel already
     * shown scrolls its page to the top instead. The panel's click code is then sent to
     * NClickTracker.
     */
    public void onPanelClick(View target) {
        int index = this.viewPager.getCurrentItem();
        int baseIndex = index - index %
                MenuPanelManager.getInstance().getVisibleCount();
        String id = (String) PanelViewTags.getPanelId(target);
        int mode = PanelViewTags.getTabIndex(target);
        int visibleIndex = MenuPanelManager.getInstance().findCategoryIndex(mode, id);
        if (visibleIndex == -1) {
            throw new IllegalStateException();
        }
        this.sectionViewController.onPageMove();
        if (index == visibleIndex + baseIndex) {
            // Pages are tagged with their adapter position, so the current page can be found by
            // its index.
            SectionView page = (SectionView) this.viewPager.findViewWithTag(index);
            if (page != null) {
                page.scrollToTop();
            }
        } else {
            this.viewPager.setCurrentItem(baseIndex + visibleIndex, false);
        }
        // visibleIndex is used here as a visible panel index, without the cycle's base added.
        PanelData panel = MenuPanelManager.getInstance().getVisiblePanel(visibleIndex);
        NClickTracker.getInstance().sendNestedClick(panel.nclickCode, "tmt");
    }

    /**
     * Consumed by onCreateView, which opens the cover once the view exists.
     */
    public void setPendingCoverShow(boolean pendingShow) {
        this.pendingCoverShow = pendingShow;
    }

    @Override
    protected void prepareHackBanner() {
        this.sectionViewController.prepareHackBanner();
    }

    /**
     * Always takes the non-weather path: it picks a random gallery cover and re-arms the weather
     * receiver.
     */
    protected void refreshCover(View rootView) {
        this.bindCoverView(rootView, false);
    }

    /**
     * Binding the banner only resets the presenter's state.
     */
    @Override
    protected void bindHackBanner() {
        this.coverPresenter.resetState();
    }

    @Override
    public void onVolumeDownTopBottom() {
        resetScrollPosition();
        super.onVolumeDownTopBottom();
    }

    @Override
    protected void onContentHidden() {
        this.coverPresenter.onContentHidden();
    }

    @Override
    protected void onContentShown() {
        this.coverPresenter.onContentShown();
    }

    /**
     * The result is forwarded to the section controller after the base class, if onCreate has
     * created it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (this.sectionViewController != null) {
            this.sectionViewController.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The presenter is told at once. The cover is rebound 300 ms later through the pager's queue,
     * with getView() read at that moment.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.coverPresenter.onConfigurationChanged();
        this.viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCover(getView());
            }
        }, 300L);
    }

    /**
     * Passes null to the base class, so it restores no saved state there. Only the page index is
     * restored, in onCreateView. The section controller and the WebViewSet instance are added to
     * the state controller; onDestroy removes only the former.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(null);
        this.sectionViewController = new SectionViewController(this.getActivity());
        this.sectionViewController.sectionViewerFragment = this;
        addToStateController(this.sectionViewController);
        addToStateController(WebViewSet.getInstance());
    }

    /**
     * A context menu is built only for the controller's selected section view, using its web view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo info) {
        SectionView selected = this.sectionViewController.selectedView;
        if (selected != null) {
            this.sectionViewController.createContextMenu(menu, selected.getWebView().getThis(), info);
        }
    }

    /**
     * Resets the visible panels before binding, and creates the presenter before refreshCover and
     * setupPageAdapter, which both use it. With saved state, the activity is told about this
     * viewer and the saved page index is restored; a missing index falls back to the adapter's
     * first position. A fresh start uses initPage instead. Afterwards the footer is updated, the
     * ready listener is notified, and any pending cover show runs without animation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_section_viewer, group, false);
        MenuPanelManager.getInstance().resetVisiblePanels();
        bindViews(view);
        initViews(view, bundle);
        if (bundle != null) {
            ((MainActivity) this.getActivity()).setSectionViewer(this);
            this.coverPresenter = CoverPresenter.create(this.getActivity(), this, this.coverContainer, this.coverView, null, this.clickListener);
            this.coverPresenter.setScrollY(this.scrollPosition);
            refreshCover(view);
            setupPageAdapter();
            int lastIndex = bundle.getInt("last_index", -1);
            if (lastIndex != -1) {
                this.viewPager.setCurrentItem(lastIndex, false);
            } else {
                this.viewPager.setCurrentItem(this.sectionViewAdapter.getFirstPosition());
            }
        } else {
            this.coverPresenter = CoverPresenter.create(this.getActivity(), this, this.coverContainer, this.coverView, null, this.clickListener);
            this.coverPresenter.setScrollY(this.scrollPosition);
            refreshCover(view);
            setupPageAdapter();
            initPage();
        }
        updateFooterVisibility();
        registerForContextMenu(view);
        if (this.viewReadyListener != null) {
            this.viewReadyListener.onViewReady();
        }
        if (this.pendingCoverShow) {
            showCoverForced(false);
            this.pendingCoverShow = false;
        }
        return view;
    }

    /**
     * The adapter's controller is destroyed and released only if an adapter was created. The
     * weather receiver is unregistered and running logo animations are stopped.
     */
    @Override
    public void onDestroy() {
        Log.d("SectionViewerFragment", "onDestory");
        super.onDestroy();
        if (this.sectionViewAdapter != null) {
            this.sectionViewAdapter.sectionViewController.destroy();
            this.sectionViewAdapter.release();
        }
        getStateController().remove(this.sectionViewController);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.weatherReceiver);
        cancelAnimations();
    }

    @Override
    public void onPause() {
        if (this.coverPresenter != null) {
            this.coverPresenter.onPause();
        }
        if (!this.keepCoverOnPause) {
            hideCoverPanel();
        }
        this.keepCoverOnPause = false;
        updateCoverVisibility(false);
        cancelAnimations();
        super.onPause();
    }

    /**
     * The background view is looked up here, given the theme color and hidden until the content is
     * translated. On API 19 and later, the cover tutorial shows once, when it was not shown
     * before, the login digest matches and no cover is applied. Touching it hides it, and 2
     * seconds later it is marked as shown. Finally the logo animation state is refreshed and the
     * animation is played.
     */
    @Override
    public void onResume() {
        resumeSections();
        super.onResume();
        this.backgroundView = getView().findViewById(R.id.section_background);
        this.backgroundView.setBackgroundColor(this.homeTheme.getBgColor());
        this.backgroundView.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean tutorialShown = AppPreferences.isEnabled(R.string.keyCoverTutorialShown);
            String agDigest = LoginManager.getInstance().getAGDigest();
            boolean coverApplied = CoverManager.getInstance().isCoverApplied();
            if (!tutorialShown && "XBE5".equals(agDigest) && !coverApplied) {
                View rootView = getView();
                if (rootView != null) {
                    final View tutorialView = rootView.findViewById(R.id.cover_tutorial);
                    tutorialView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) ((ImageView) rootView.findViewById(R.id.cover_tutorial_anim)).getDrawable()).start();
                    rootView.findViewById(R.id.cover_tutorial_touch).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            tutorialView.setVisibility(View.GONE);
                            return false;
                        }
                    });
                    tutorialView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppPreferences.setValue(R.string.keyCoverTutorialShown, Boolean.valueOf(true));
                        }
                    }, 2000L);
                }
            }
        }
        LogoAnimationState.refresh();
        playCoverAnimation();
        this.recogPanelController.refreshIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores the raw adapter position that onCreateView reads back under "last_index".
        bundle.putInt("last_index", this.viewPager.getCurrentItem());
    }

    /**
     * The cover is rebound on every start. When WebEngine.isNaverWebView() is true, the current
     * page is also started, and onStop stops it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshCover(getView());
        if (WebEngine.isNaverWebView() && this.sectionViewController != null && this.viewPager != null) {
            this.sectionViewController.startPage(this.viewPager.getCurrentItem());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (WebEngine.isNaverWebView() && this.sectionViewController != null && this.viewPager != null) {
            this.sectionViewController.stopPage(this.viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onBannerShown() {
        this.coverPresenter.onBannerShown();
    }

    /**
     * Hides the banner, resets the presenter and then notifies the section controller.
     */
    @Override
    public void onBannerHidden() {
        this.hideHackBanner();
        this.coverPresenter.resetState();
        this.sectionViewController.onBannerHidden();
    }

    @Override
    protected ContentHeaderHost getMainListener() {
        return this.coverPresenter;
    }

    /**
     * Returns the web view of the page tagged with the current adapter position, or null when no
     * such page is attached.
     */
    @Override
    protected WebView getWebView() {
        int index = this.viewPager.getCurrentItem();
        SectionView page = (SectionView) this.viewPager.findViewWithTag(index);
        if (page != null) {
            return page.getWebView();
        }
        return null;
    }

    @Override
    public void onVolumeUpShort() {
        resetScrollPosition();
        super.onVolumeUpShort();
    }

    @Override
    public void onVolumeDownShort() {
        resetScrollPosition();
        super.onVolumeDownShort();
    }

    @Override
    public void onVolumeUpTopBottom() {
        resetScrollPosition();
        super.onVolumeUpTopBottom();
    }

    /**
     * Acts only while the search panel is open. It resets it, collapses the body without animation
     * and disables gestures.
     */
    void hideCoverPanel() {
        if (this.coverPresenter.isSearchPanelOpened()) {
            this.coverPresenter.resetSearchPanel();
            this.coverPresenter.updateBody(this.panelContainer, false, false);
            this.setGestureEnabled(false);
        }
    }

    /**
     * When LogoAnimationState allows it, running animations are cancelled first. The first time,
     * marked by the preference, which is then cleared, the show sequence starts after 500 ms and
     * then chains into the hide sequence. Later times run only the hide sequence, after 400 ms.
     * Either way the play is recorded. When playing is not allowed, the logo is hidden instead.
     */
    protected void playCoverAnimation() {
        View targetView = this.coverContainer.findViewById(R.id.cover_text_logo);
        if (LogoAnimationState.shouldPlay()) {
            this.cancelAnimations();
            List showList = this.createShowAnimators(targetView);
            final List hideList = this.createHideAnimators(targetView);
            if (AppPreferences.isEnabled(R.string.keyShowCoverAnimation)) {
                AppPreferences.setValue(R.string.keyShowCoverAnimation, Boolean.valueOf(false));
                this.showAnimatorSet = new AnimatorSet();
                this.showAnimatorSet.playSequentially(showList);
                this.showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playAnimatorSequence(hideList, 0);
                    }
                });
                this.showAnimatorSet.setStartDelay(500);
                this.showAnimatorSet.start();
            } else {
                this.playAnimatorSequence(hideList, 400);
            }
            LogoAnimationState.onPlayed();
        } else if (!LogoAnimationState.shouldPlay()) {
            this.hideCoverView();
        }
    }

    /**
     * Stops any logo animation, hides the logo and records the hidden state.
     */
    protected void hideCoverView() {
        this.cancelAnimations();
        this.coverContainer.findViewById(R.id.cover_text_logo).setVisibility(View.GONE);
        LogoAnimationState.onHidden();
    }

    /**
     * True when the current position is at the start of a cycle. With 5 visible panels, positions
     * 0, 5, 10 and so on qualify. The adapter must have pages.
     */
    public boolean isFirstPage() {
        return this.viewPager != null && this.sectionViewAdapter != null && this.sectionViewAdapter.getCount() > 0 && this.viewPager.getCurrentItem() % MenuPanelManager.getInstance().getVisibleCount() == 0;
    }

    /**
     * True at the second or the last panel of a cycle. With 5 visible panels, remainders 1 and 4
     * qualify, for example positions 6 and 9.
     */
    public boolean isEdgePanel() {
        return this.viewPager != null
                && this.sectionViewAdapter != null
                && this.sectionViewAdapter.getCount() > 0
                && (this.viewPager.getCurrentItem() % MenuPanelManager.getInstance().getVisibleCount() == 1
                || this.viewPager.getCurrentItem() % MenuPanelManager.getInstance().getVisibleCount() == -1 + MenuPanelManager.getInstance().getVisibleCount());
    }

    /**
     * The local broadcast action that the weather receiver waits for.
     */
    private IntentFilter weatherFilter = new IntentFilter("ACTION_WEATHER_COVER_UPDATE");
    /**
     * One-shot receiver. It unregisters itself on the first broadcast and rebinds the cover on the
     * weather path; bindCoverView registers it again.
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            bindCoverView(getView(), true);
        }
    };


    /**
     * Told once the viewer's views exist.
     */
    interface ViewReadyListener {
        /**
         * Called at the end of onCreateView, after the first page has been chosen.
         */
        void onViewReady();
    }

    /**
     * Colors of the home screen.
     */
    static class HomeTheme {
        /**
         * Reads the color from the application context on every call.
         */
        int getBgColor() {
            return AppHelper.getContext().getResources().getColor(R.color.main_background);
        }
    }
}
