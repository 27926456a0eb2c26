/*
 * Base class for the home screen fragments. It connects the toolbar buttons, a gesture overlay and
 * the volume-key actions to the main activity and to the web view that subclasses supply.
 * Subclasses handle page changes, the banner hooks and the web view lookup. The content view's
 * vertical translation decides whether the URL bar is visible, and whether dismissContent only
 * hides the URL bar or asks the content header host to dismiss the content. A stub-inflated banner
 * is shown from onResume when its lab feature is on and the activity intent carries a one-shot
 * extra. Volume-up on the page exits only after a second press within three seconds.
 */
package com.nhn.android.search.proto;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Interpolator;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.guitookit.AutoFragment;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager2;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.hack.HackFeature;
import com.nhn.android.search.lab.feature.gesture.GestureListener;
import com.nhn.android.search.lab.feature.gesture.GestureManager;
import com.nhn.android.search.lab.feature.volume.VolumeKeyActions;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.webkit.WebView;

@SuppressLint("NewApi")
public abstract class AbsHomeFragment extends AutoFragment implements VolumeKeyActions {


    protected MainActivity.ProgressListener mainListener;
    /**
     * Taken from the top button in initViews, so it stays null until initViews has run.
     */
    protected MainTopButton.ScrollChangedListener scrollListener;

    /**
     * Must be set through setContentView before any translation method or dismissContent runs,
     * because they read its translation directly.
     */
    protected View contentView;

    /**
     * Built in initViews. It ignores both flags it receives and forwards every page change as the
     * manager's selected index.
     */
    protected PageListener pageListener;
    protected HomeUrlBar urlBar;
    protected View secondaryView;
    /**
     * Inflated from a view stub on the first showHackBanner call and null until then, which
     * hideHackBanner and onResume both check.
     */
    protected View hackBanner;

    protected MainTopButton topButton;
    protected MainReturnButton returnButton;
    /**
     * Returns false so touches are not consumed and still reach the view's own handling.
     * Subclasses may replace it.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    /**
     * Attached to the banner's scroll text in showHackBanner. Returning false lets the scroll view
     * keep scrolling normally.
     */
    protected View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    private View toolbarView;

    /**
     * Both fields describe the current page only; reset() puts them back to 0 and false.
     */
    protected final HomeState homeState = new HomeState();

    /**
     * Asked by the section pages whether a panel can be shown.
     */
    public interface SectionChangeListener {
        boolean isUnavailable(String id);
    }

    /**
     * What the shown home page has done since it was last loaded: how far it scrolled and whether
     * content was pulled over it.
     */
    protected static class HomeState {
        int scrollY = 0;
        boolean contentShown = false;

        void reset() {
            scrollY = 0;
            contentShown = false;
        }
    }

    /**
     * Kept so that setGestureEnabled and onDestroy reach the same overlay that setGestureOverlay
     * attached.
     */
    private GestureOverlayView gestureOverlay = null;

    /**
     * Package-private, so only classes in this package can extend this fragment.
     */
    AbsHomeFragment() {}

    /**
     * The cast truncates, so an offset such as 0.6f reads as 0, and dismissContent then treats the
     * content as not pulled down.
     */
    int getContentTranslation() {
        return (int) contentView.getTranslationY();
    }

    /**
     * Any positive offset shows the URL bar, and 0 or a negative offset hides it. The bar is only
     * toggled when the context is a MainActivity.
     */
    void setContentTranslation(float y) {
        contentView.setTranslationY(y);
        if (getContext() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getContext();
            mainActivity.setUrlBarVisible(y > 0 ? true : false);
        }
    }

    protected abstract void onPageChanged(int position);

    /**
     * Visibility depends only on whether MultiWebViewManager2 reports the current page as a user
     * page. Callers shown here pass null.
     */
    void updateReturnButton(Intent intent) {
        returnButton.setVisibility(MultiWebViewManager2.getInstance().isCurrentUserPage() ? View.VISIBLE : View.GONE);

    }

    /**
     * Registers the shared gestureListener for this overlay with GestureManager.
     */
    public void setGestureOverlay(GestureOverlayView gestureOverlay) {
        this.gestureOverlay = gestureOverlay;
        GestureManager.getInstance().attach(gestureOverlay, gestureListener);
    }

    public void setSecondaryView(View view) {
        secondaryView = view;
    }

    /**
     * Both buttons are looked up inside the main_toolbar view, so the layout must nest them there.
     * Call this before using topButton, returnButton or scrollListener.
     */
    protected void initViews(View contentView, Bundle savedInstanceState) {
        toolbarView = contentView.findViewById(R.id.main_toolbar);
        topButton = (MainTopButton) toolbarView.findViewById(R.id.main_topbutton);
        returnButton = (MainReturnButton) toolbarView.findViewById(R.id.main_returnbutton);

        scrollListener = topButton.getScrollChangedListener();

        pageListener = new PageListener() {

            @Override
            public void onPageChanged(boolean isWeb, final boolean isMultiwebMode) {
                AbsHomeFragment.this.onPageChanged(MultiWebViewManager2.getInstance().selectedIndex);
            }

            @Override
            public void onBannerStatusChanged(int bannerStatus) {
            }
        };
    }

    public void setUrlBar(HomeUrlBar urlBar) {
        this.urlBar = urlBar;
    }
    public void setMainListener(MainActivity.ProgressListener lnr) {
        this.mainListener = lnr;
    }

    /**
     * If the content is not translated, only the URL bar is hidden, and only while the activity is
     * alive and not finishing. Otherwise the content header host from getMainListener dismisses
     * the content and receives the refresh flag.
     */
    protected void dismissContent(boolean refresh) {
        Activity activity = getActivity();
        if (getContentTranslation() == 0) {
            if (activity != null && !activity.isFinishing()) {
                MainActivity mainActivity = (MainActivity)activity;
                mainActivity.setUrlBarVisible(false);
            }
        } else {
            getMainListener().dismissContent(refresh);
        }

    }

    public View getUrlBar() {
        return urlBar;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * Before setGestureOverlay has been called, the overlay passed here is still null.
     */
    public void setGestureEnabled(boolean enable) {
        GestureManager.getInstance().updateOverlay(gestureOverlay, enable);
    }

    abstract boolean canShowBanner();

    /**
     * Each call runs the subclass hooks prepareHackBanner and bindHackBanner, then dismisses the
     * home content without refreshing, and only then binds the click handlers and shows the
     * banner.
     */
    protected void showHackBanner() {
        if (hackBanner == null) {
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.hack_banner_stub);
            hackBanner = viewStub.inflate();
            // Hidden right after inflation so that the visibility check below treats a newly
            // inflated banner as not yet shown.
            hackBanner.setVisibility(View.GONE);
        }

        // If the banner is already visible, return before rebinding listeners or dismissing the
        // content again.
        if (hackBanner.getVisibility() == View.VISIBLE) {
            return;
        }
        prepareHackBanner();
        bindHackBanner();
        dismissContent(false);

        ScrollView scrollView = (ScrollView) hackBanner.findViewById(R.id.hack_ui_text);
        scrollView.setOnTouchListener(scrollTouchListener);

        hackBanner.setVisibility(View.VISIBLE);
        // The back button replays the intro animation and leaves the banner as it is.
        hackBanner.findViewById(R.id.hack_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntroAnimation();
            }
        });

        // Turns the lab feature off, so later onResume calls keep the banner hidden. It then
        // refreshes the return button and hides the banner.
        hackBanner.findViewById(R.id.hack_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureLabManager.getInstance().setFeatureEnabled(getActivity(), "HACK", false);
                updateReturnButton(null);
                hideHackBanner();
            }
        });

        TextView textView = (TextView) hackBanner.findViewById(R.id.hack_desc);
        // ORs in the underline flag so the paint flags already set on the text view are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.postInvalidate();

        // The guide line is shown only when the feature exists and both its title and link are
        // non-empty. A missing feature leaves both null, and the text view becomes GONE.
        HackFeature hackFeature = (HackFeature) FeatureLabManager.getInstance().getFeature("HACK");
        String link = null;
        String title = null;

        if (hackFeature != null) {
            title = hackFeature.getGuideTitle();
            link = hackFeature.getGuideLink();
        }

        if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(title)) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
            // The link travels in the view tag, and the click handler reads it back from there.
            // The banner is hidden even when the tag is empty.
            textView.setTag(hackFeature.getGuideLink());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = (String) view.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        BrowserLauncher.openInAppBrowser(view.getContext(), url, MultiWebViewMode.ONLOAD_OR_REPLACE);
                    }
                    hideHackBanner();
                }
            });
        } else {
            textView.setVisibility(View.GONE);
        }
        // Tapping this area only hides the banner.
        hackBanner.findViewById(R.id.hack_winebox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideHackBanner();
            }
        });

    }

    /**
     * Runs on every showHackBanner call that gets past the visibility check, before
     * bindHackBanner.
     */
    protected abstract void prepareHackBanner();

    protected abstract void bindHackBanner();


    private GestureListener gestureListener = new GestureListener() {
        @Override
        public void onGestureSearch() {
            FeatureLabManager.getInstance().getFeature(FeatureLabManager.GESTURE).onAction();
        }

        @Override
        public void onTodo() {
            FeatureLabManager.getInstance().getFeature(FeatureLabManager.TODO).onAction();
        }

        @Override
        public boolean onLqb() {
            if (FeatureLabManager.getInstance().getFeature(FeatureLabManager.LQB).isOn()) {
                if (getActivity() instanceof QuickMenuController) {
                    ((QuickMenuController) getActivity()).checkLqbSetting();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Two-press exit. The first press sets exitPending, schedules exitResetTask after 3000 ms and
     * shows a toast. A second press inside that window cancels the reset and finishes the host.
     * Example: presses at 0 s and 2 s finish the activity, while presses at 0 s and 4 s are both
     * treated as first presses.
     */
    @Override
    public void onVolumeUpPage() {
        WebView webview = getWebView();
        if (!exitPending) {
            exitPending = true;
            handler.postDelayed(exitResetTask, 3000);

            Activity host = getActivity();

            // When getActivity() is null, the web view's context is used as the host, which
            // assumes that context is an Activity.
            if ((host == null) && (webview != null)) {
                host = (Activity) webview.getContext();
            }

            if (host != null) {
                Toast.makeText(host, "한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            handler.removeCallbacks(exitResetTask);

            Activity host = getActivity();

            if ((host == null) && (webview != null)) {
                host = (Activity) webview.getContext();
            }

            if (host != null) {
                host.finish();
            }
        }
    }

    /**
     * Jumps straight to the bottom at the web view's max scroll, without animation.
     */
    @Override
    public void onVolumeDownTopBottom() {
        WebView webview = getWebView();
        if (webview != null) {
            webview.scrollTo(0, webview.getMaxScroll());
        }
    }

    /**
     * Does nothing if the banner was never inflated.
     */
    protected void hideHackBanner() {
        if (hackBanner != null) {
            hackBanner.setVisibility(View.GONE);
        }
    }

    protected abstract void onContentHidden();

    protected abstract void onContentShown();

    /**
     * Any configuration change collapses the pulled content without refreshing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissContent(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in setGestureOverlay.
        GestureManager.getInstance().detach(gestureOverlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the feature off, a banner that is still visible is hidden. With the feature on, the
        // banner is shown only when the intent extra is true.
        if (!FeatureLabManager.getInstance().isTurnedOn("HACK")) {
            if (hackBanner != null && hackBanner.getVisibility() == View.VISIBLE) {
                hackBanner.setVisibility(View.GONE);
            }
        } else if (getActivity().getIntent().getBooleanExtra("extra_hack_detected", false)) {
            // The browser came home on a page that the hack check matched: shown once.
            getActivity().getIntent().removeExtra("extra_hack_detected");
            showHackBanner();
        }
        // Recomputed on every resume, because onStop hides the return button.
        updateReturnButton(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop before initViews has set the button. The content is also
        // dismissed, so the home page returns in its resting state.
        if (returnButton != null) {
            returnButton.setVisibility(View.GONE);
        }
        dismissContent(false);
    }

    protected abstract void onBannerShown();

    protected abstract void onBannerHidden();

    protected abstract ContentHeaderHost getMainListener();

    /**
     * Opens the in-app browser in LAST mode with no URL, and only when the current page is a user
     * page. It uses the same host fallback as onVolumeUpPage.
     */
    @Override
    public void onVolumeDownPage() {
        WebView webview = getWebView();
        Activity host = getActivity();

        if ((host == null) && (webview != null)) {
            host = (Activity) webview.getContext();
        }

        if ((host != null) && MultiWebViewManager2.getInstance().isCurrentUserPage()) {
            BrowserLauncher.openInAppBrowser(host, null, MultiWebViewMode.LAST);
        }
    }

    protected abstract WebView getWebView();

    /**
     * Scrolls up by 60% of the screen height, clamped at the top, animated at 4 px per ms.
     * Example: with a 2000 px screen the step is 1200 px, so scrollY 3000 goes to 1800 in 300 ms,
     * and scrollY 800 goes to 0 in 200 ms.
     */
    @Override
    public void onVolumeUpShort() {
        WebView webview = getWebView();
        if (webview != null) {
            int height = (int) (ScreenInfo.getHeight(getContext()) * (1 - 0.4f));
            int scrollY = height < webview.getNativeScrollY() ? webview.getNativeScrollY() - height : 0;
            ObjectAnimator.ofInt(webview, "scrollY", webview.getNativeScrollY(), scrollY).setDuration((webview.getNativeScrollY() - scrollY) / 4).start();
        }
    }

    /**
     * Does nothing when the fragment is detached or has no view. Otherwise it records in
     * preferences that the intro was shown and starts the two-stage animation.
     */
    void showIntroAnimation() {
        if (!isDetached() && getView() != null) {
            AppPreferences.set(R.string.key_home_intro_shown, true);
            final View parent = getView().findViewById(R.id.intro_container);
            final View text = parent.findViewById(R.id.intro_text);
            final View view = parent.findViewById(R.id.intro_center);
            // Control points above 1 make the curve overshoot, so the views briefly grow past full
            // size before settling.
            final Interpolator interpolator = PathInterpolatorCompat.create(0.175f, 0.885f, 0.32f, 1.275f);
            // Each view starts 40 dp to the right at zero scale, then grows into place over 250
            // ms. The text starts 100 ms after the center view.
            text.setTranslationX(ScreenInfo.dp2px(40));
            text.setScaleX(0);
            text.setScaleY(0);
            text.setAlpha(1f);

            view.setTranslationX(ScreenInfo.dp2px(40));
            view.setScaleX(0);
            view.setScaleY(0);
            view.setAlpha(1f);

            text.animate().scaleX(1f).scaleY(1f).translationX(0).setStartDelay(100).setDuration(250).setInterpolator(interpolator).start();
            view.animate().scaleX(1f).scaleY(1f).translationX(0).setDuration(250).setInterpolator(interpolator).start();
            parent.setVisibility(View.VISIBLE);

            // After 3350 ms the first pair shrinks horizontally, fades and slides 40 dp left,
            // while the second pair enters the same way the first pair did.
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // setStartDelay(0) clears the 100 ms delay that the same view's animator kept
                    // from the entry animation.
                    text.animate().scaleX(0f).scaleY(1f).alpha(0f).translationX(-ScreenInfo.dp2px(40)).setStartDelay(0).setDuration(250).setInterpolator(interpolator).start();
                    view.animate().scaleX(0f).scaleY(1f).alpha(0f).translationX(-ScreenInfo.dp2px(40)).setDuration(250).setInterpolator(interpolator).start();

                    final View text2 = parent.findViewById(R.id.intro_text2);
                    final View view2 = parent.findViewById(R.id.intro_center2);
                    text2.setTranslationX(ScreenInfo.dp2px(40));
                    text2.setScaleX(0);
                    text2.setScaleY(0);
                    text2.setAlpha(1f);

                    view2.setTranslationX(ScreenInfo.dp2px(40));
                    view2.setScaleX(0);
                    view2.setScaleY(0);
                    view2.setAlpha(1f);

                    text2.animate().scaleX(1f).scaleY(1f).translationX(0).setStartDelay(100).setDuration(250).setInterpolator(interpolator).start();
                    view2.animate().scaleX(1f).scaleY(1f).translationX(0).setDuration(250).setInterpolator(interpolator).start();
                }
            }, 3350);
        }
    }

    /**
     * Scrolls down by 60% of the screen height, clamped to the max scroll. Example: with a 1200 px
     * step, scrollY 500 and max 1000, the target is 1000 and the duration is (1000-500)/4 = 125
     * ms.
     */
    @Override
    public void onVolumeDownShort() {
        WebView webview = getWebView();
        if (webview != null) {
            int maxScroll = webview.getMaxScroll();
            int height = (int) (ScreenInfo.getHeight(getContext()) * (1 - 0.4f));
            int scrollY = height + webview.getNativeScrollY() <= maxScroll ? height + webview.getNativeScrollY() : maxScroll;
            ObjectAnimator.ofInt(webview, "scrollY", webview.getNativeScrollY(), scrollY).setDuration((scrollY - webview.getNativeScrollY()) / 4).start();
        }
    }

    /**
     * Hides the intro container only while attached, and only if the container exists in the
     * current view.
     */
    void hideIntroView() {
        if (!isDetached() && getView() != null) {
            View view = getView().findViewById(R.id.intro_container);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVolumeUpTopBottom() {
        WebView webview = getWebView();

        if (webview != null) {
            webview.goTop();
        }
    }


    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private Handler handler = new Handler();
    /**
     * True between the first volume-up press and either the reset or the second press.
     */
    private boolean exitPending = false;

    /**
     * Clears exitPending 3 s after the first press unless onVolumeUpPage cancels it.
     */
    private Runnable exitResetTask = new Runnable() {
        public void run() {
            exitPending = false;
        }
    };

}
