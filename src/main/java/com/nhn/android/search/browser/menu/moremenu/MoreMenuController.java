/*
 * Builds the browser's more-menu panel on top of a root layout and removes it again. attach
 * inflates the panel and sets its bottom margin to the bottom bar's height. It then wires the
 * optional edit header, passes the feature flags and click listener to the paging scroll view, and
 * lets initFeatureViews inflate one data-saver stub. The scroll view reports back through
 * MoreMenuPageListener: setPageCount rebuilds the dot indicators, and setCurrentPage lights one
 * dot and sends a tracking code for forward or backward paging. attach relies on the activity
 * reference, which detach clears.
 */
package com.nhn.android.search.browser.menu.moremenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuClickListener;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.lab.feature.datasaver.DataSaverManager;
import com.nhn.android.search.lab.feature.datasaver.DataSaverUrlPopup;
import com.nhn.android.search.lab.feature.toolbar.ToolbarEditActivity;
import com.nhn.android.search.stats.NClickTracker;

import java.util.ArrayList;

/**
 * 더보기 메뉴 처리
 */
public class MoreMenuController implements MoreMenuPageListener {

    private Activity activity;
    private InAppBrowserFragment browserFragment;
    private RelativeLayout container;
    private View rootView;
    private InAppMoreMenuPageScrollView pageScrollView;
    private LinearLayout indicatorLayout;
    private RelativeLayout topLayout;
    private ArrayList<ImageView> pageIndicators;
    /**
     * Stays -1 until the first setCurrentPage. While it is negative no tracking click is sent, so
     * the first page shown does not count as a page change.
     */
    private int currentPage = -1;
    private View editButton;

    public MoreMenuController(Activity activity, InAppBrowserFragment browserFragment) {
        this.activity = activity;
        this.browserFragment = browserFragment;
    }

    /**
     * Starts the edit screen through the fragment with request code 9200, so the result returns to
     * the fragment rather than the activity. Does nothing once detach has cleared either
     * reference.
     */
    private void openToolbarEdit() {
        if (this.activity != null && this.browserFragment != null) {
            Intent intent = new Intent(this.activity, ToolbarEditActivity.class);
            intent.putExtra("from", "setting");
            this.browserFragment.startActivityForResult(intent, 9200);
        }
    }

    /**
     * Drops the old dots and adds count new ones, each with a 7 dp left gap except the first: for
     * 3 pages this gives dot, 7dp, dot, 7dp, dot. A zero or negative count leaves the row empty,
     * and nothing happens before attach has found the indicator layout.
     */
    private void createPageIndicators(int count) {
        if (this.indicatorLayout != null) {
            if (pageIndicators != null) {
                pageIndicators.clear();
            }
            indicatorLayout.removeAllViews();
            Context context = this.indicatorLayout.getContext();
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (i > 0) {
                    layoutParam.leftMargin = ScreenInfo.dp2px(7);
                }
                imageView.setBackgroundResource(R.drawable.dot_inapp_toolbar);
                indicatorLayout.addView(imageView, layoutParam);
                pageIndicators.add(imageView);
            }
        }
    }

    /**
     * Disables every dot, then enables only the current one, so the drawable's enabled state marks
     * the selected page. An index at or past the dot count is ignored and leaves currentPage
     * unchanged.
     */
    private void updatePageIndicator(int currentIndex) {
        if (pageIndicators != null && pageIndicators.size() > currentIndex) {
            for (ImageView imageView : pageIndicators) {
                imageView.setEnabled(false);
            }
            pageIndicators.get(currentIndex).setEnabled(true);

            // Only a real page change is tracked: going from page 2 to 1 sends the backward code,
            // 1 to 2 the forward code, and the same page sends nothing. The slide window activity
            // uses its own pair of codes.
            if (currentPage >= 0) {
                if (this.activity != null && this.activity instanceof SlideWindowActivity) { // 클릭류
                    if (currentIndex < currentPage) {
                        NClickTracker.getInstance().sendClick("2wd*m.flpr");
                    }
                    else if (currentIndex > currentPage) {
                        NClickTracker.getInstance().sendClick("2wd*m.flne");
                    }
                }
                else {
                    if (currentIndex < currentPage) {
                        NClickTracker.getInstance().sendClick("wct*m.flpr");
                    }
                    else if (currentIndex > currentPage) {
                        NClickTracker.getInstance().sendClick("wct*m.flne");
                    }
                }
            }

            // Stored after tracking so the next call can compare direction against it.
            currentPage = currentIndex;
        }
    }

    /**
     * Posting defers the relayout to a later turn of the UI thread's message loop instead of
     * running it inside the caller's current work.
     */
    public void refreshPageScroll() {
        if (pageScrollView != null) {
            pageScrollView.post(new Runnable() {
                @Override
                public void run() {
                    pageScrollView.requestLayout();
                }
            });

        }
    }

    @Override
    public void setPageCount(int nCount) {
        createPageIndicators(nCount);
    }

    /**
     * The given root is cast to ViewGroup before the panel is removed from it. The activity and
     * fragment are cleared even when there was nothing to remove, so later openToolbarEdit calls
     * do nothing.
     */
    public void detach(View rootView) {
        this.rootView = rootView;

        if (this.rootView != null && this.container != null) {
            this.container.removeAllViews();
            ((ViewGroup) (this.rootView)).removeView(this.container);
        }
        activity = null;
        browserFragment = null;
    }

    public void attach(View rootLayout, View bottomLayout, MenuClickListener menuClickListener, boolean isWuplus,
            boolean isWuminus, boolean isBox, boolean isFavorite, boolean isWeather) {

        LayoutInflater inflater = activity.getLayoutInflater();
        container = (RelativeLayout) inflater.inflate(R.layout.ui_inapp_more_menu, null);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // With this margin the panel ends above the bottom bar; if that bar is not laid out yet,
        // its height reads 0 and the panel covers it.
        param.bottomMargin = (bottomLayout.getHeight());

        ((ViewGroup) rootLayout).addView(container, param);
        // A clickable container with an empty listener consumes taps on blank areas so they do not
        // fall through to the views underneath.
        container.setClickable(true);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The edit button appears only when CustomToolbarData reports the toolbar feature as
        // changed.
        boolean isChangedMenu = CustomToolbarData.getInstance().isToolbarFeatureChanged();

        editButton = container.findViewById(R.id.header_button);

        if (isChangedMenu) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openToolbarEdit();
                }
            });

            editButton.setContentDescription(editButton.getResources().getString(R.string.nelo_edit));
        } else {
            editButton.setVisibility(View.GONE);
        }

        topLayout = (RelativeLayout) container.findViewById(R.id.header_layout);
        indicatorLayout = (LinearLayout) container.findViewById(R.id.page_indicator);
        // The list is created before the scroll view gets this listener and is initialized, so
        // page callbacks made during initialize have a list to fill.
        pageIndicators = new ArrayList<ImageView>();
        pageScrollView = (InAppMoreMenuPageScrollView) container.findViewById(R.id.more_menu_scroll_view);
        pageScrollView.setMoreMenuPageIndexListener(this);
        // 더보기 메뉴 분기 처리
        pageScrollView.isWuplus = isWuplus;
        pageScrollView.isWuminus = isWuminus;
        pageScrollView.isBox = isBox;
        pageScrollView.isFavorite = isFavorite;
        pageScrollView.isWeather = isWeather;

        // The flags above are assigned before initialize runs, so it sees them.
        pageScrollView.initialize(container.getContext(), menuClickListener);

        initFeatureViews();
    }

    /**
     * Inflates at most one stub: the dialog stub when data saver is enabled, otherwise the top
     * stub only when it is available and the host is InAppBrowserActivity. Each attach inflates a
     * fresh container, so each stub is inflated once per panel.
     */
    void initFeatureViews() {
        if (DataSaverFeature.isEnabled()) {
            ViewStub viewStub = (ViewStub) container.findViewById(R.id.viewstub_datasaver);
            final View view = viewStub.inflate();
            DataSaverManager.getInstance().bindDialogView(view, new DataSaverManager.OnDataSaverListener() {

                @Override
                public void onEnded(boolean success) {
                    if (success) {
                        // Only success shows a short toast; failure and cancel show nothing.
                        Toast.makeText(view.getContext(), R.string.datasaver_list_changed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCanceled() {

                }
            });
        } else if (DataSaverFeature.isAvailable() && activity instanceof InAppBrowserActivity) {
            ViewStub viewStub = (ViewStub) container.findViewById(R.id.viewstub_datasaver_top);
            View view = viewStub.inflate();
            // The popup takes the web view's URL as it is at attach time and needs the fragment to
            // be set.
            DataSaverUrlPopup savePopup = new DataSaverUrlPopup(browserFragment.getActivity(), browserFragment.getWebView().getUrl());
            savePopup.bindView(view, browserFragment.getWebView().getUrl(),
                    new DataSaverManager.OnDataSaverListener() {
                        @Override
                        public void onEnded(boolean success) {

                        }

                        @Override
                        public void onCanceled() {

                        }
                    });
        }
    }

    @Override
    public void setCurrentPage(int index) {
        updatePageIndicator(index);
    }
}
