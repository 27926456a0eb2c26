/*
 * Shows a recommendation panel: a header with the user's profile image and name animates in, then
 * gives way to a recommendation area that shows either a list of recommended and to-remove menus
 * or, in news mode, an unused-menu view. loadData takes the prepared result from RecommendManager
 * into shared fields, and it must run before the panel is attached, because onAttachedToWindow
 * calls dismiss after 400 ms and dismiss either replays show or reports onDismiss based on that
 * result. show runs the header animation, and its end starts playEntranceAnimation. The apply,
 * select and close buttons go to RecommendPanelListener, with apply first passing through the
 * showApplying loading transition. A profile connector listener fills in the image and the
 * name-based texts whenever profile data arrives.
 */
package com.nhn.android.search.ui.edit.tab.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.widget.NaverSquareProgressBar;

import java.util.List;

public class RecommendPanel extends RelativeLayout implements View.OnClickListener {

    View rootView;
    View headerView;
    View iconArea;
    ImageView profileImage;
    TextView titleText;
    TextView subtitleText;
    NaverSquareProgressBar progressBar;

    View recommendContainer;
    ImageView smallProfileImage;
    TextView guideText;
    View bottomDivider;
    View applyButton;
    View selectButton;

    View unusedContainer;
    View listContainer;
    RecommendView recommendView;

    View loadingContainer;
    NaverSquareProgressBar loadingProgressBar;
    TextView loadingText;

    View closeButton;

    /**
     * Set only by loadData; dismiss reads it to choose between replaying show and reporting
     * onDismiss.
     */
    boolean hasData = false;
    /**
     * Copied from RecommendSaveData.autoApply; picks the unused container or the list container,
     * and the news or plain click-tracking codes.
     */
    boolean newsMode = false;
    /**
     * Both lists are kept as RecommendSaveData gave them, handed to recommendView and returned by
     * the getters; both are null when loadData found no result.
     */
    List<PanelData> recommendList;
    List<PanelData> toRemoveList;

    RecommendPanelListener listener;
    /**
     * Connector and listener are kept so the same listener object can be removed on detach and
     * added again on attach.
     */
    ProfileInfoConnector profileConnector;
    ProfileInfoConnector.ImageListener profileListener;
    /**
     * Field initializers run after super(context) returns and before initViews, so this is ready
     * when initViews reads it; true when the screen height is under 540 dp in pixels.
     */
    boolean smallScreen = ScreenInfo.getHeight(getContext()) < ScreenInfo.dp2px(540) ? true : false;
    /**
     * Set to true in showApplying and never reset in this class, so the apply transition runs at
     * most once per panel instance.
     */
    boolean isTransitioning = false;

    /**
     * onApply fires 1 s after the loading view has faded in, onSelect and onClose come straight
     * from button clicks, and onDismiss comes from dismiss when there is no data.
     */
    public interface RecommendPanelListener {
        void onSelect(RecommendPanel recommendPanel);
        void onApply(RecommendPanel recommendPanel, boolean showProgress);
        void onClose(RecommendPanel recommendPanel);

        void onDismiss(RecommendPanel recommendPanel);
    }

    public RecommendPanel(Context context) {
        super(context);

        initViews();
    }

    /**
     * Returns null for a null input, else a same-size ARGB copy with only a circle of radius
     * width/2 at the centre kept; for a 100x80 bitmap the circle has radius 50 at (50,40), so its
     * top and bottom are cut off.
     */
    private Bitmap cropCircle(Bitmap bitmap) {
        Bitmap output = null;

        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Paint p = new Paint();
            p.setAntiAlias(true);

            Canvas c = new Canvas(output);
            // Clears the new bitmap to fully transparent so pixels outside the circle stay at
            // alpha 0 after compositing.
            c.drawARGB(0, 0, 0, 0);
            p.setColor(0xFF000000);

            // Only the alpha of this opaque black circle matters, since the next draw uses it as a
            // mask.
            c.drawCircle((w / 2), (h / 2), (w / 2), p);

            // SRC_IN keeps the source bitmap's pixels only where the circle already drew opaque
            // pixels.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(bitmap, 0, 0, p);
        }

        return output;
    }

    private void initViews() {
        // Inflated with no parent and then added with addView below, so the inflated layout
        // becomes this view's single child.
        View panel = inflate(getContext(), R.layout.recommen_panel_layout, null);

        headerView = panel.findViewById(R.id.recommendPanelHeaderView);
        closeButton = panel.findViewById(R.id.recommendPanelClose);
        closeButton.setOnClickListener(this);
        iconArea = panel.findViewById(R.id.recommendProfileIconArea);
        profileImage = (ImageView) panel.findViewById(R.id.recommendProfileImage);
        titleText = (TextView) panel.findViewById(R.id.recommendProfileTitle);
        subtitleText = (TextView) panel.findViewById(R.id.recommendProfileSubTitle);
        progressBar = (NaverSquareProgressBar) panel.findViewById(R.id.recommendProgressBar);

        recommendContainer = panel.findViewById(R.id.recommendPanelContainer);
        // Kept hidden until playEntranceAnimation fades it in after the header animation.
        recommendContainer.setVisibility(View.GONE);
        smallProfileImage = (ImageView) panel.findViewById(R.id.smallProfileImage);
        guideText = (TextView) panel.findViewById(R.id.recommendPanelGuideText);

        unusedContainer = recommendContainer.findViewById(R.id.recommendPanelUnusedContainer);
        listContainer = recommendContainer.findViewById(R.id.recommendListContainer);
        recommendView = (RecommendView) listContainer.findViewById(R.id.recommendListView);
        if (smallScreen) {
            // Tighter layout on short screens.
            recommendView.shrinkTitleMargin();
            LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams) unusedContainer.findViewById(R.id.recommendUnusedTitleText).getLayoutParams();
            // Changes the existing layout params in place by 10 dp; the panel is not laid out yet,
            // so its first layout uses the smaller top margin.
            titleLP.topMargin -= ScreenInfo.dp2px(10);
        }

        // The same HTML notice string goes into both notice texts, so whichever container
        // playEntranceAnimation shows already has it.
        String noticeDummyText = getResources().getString(R.string.recommendPanelNotice);
        ((TextView) recommendView.findViewById(R.id.recommendNoticeText)).setText(Html.fromHtml(noticeDummyText));

        ((TextView) unusedContainer.findViewById(R.id.recommendUnusedSubTitleText)).setText(Html.fromHtml(noticeDummyText));

        bottomDivider = recommendContainer.findViewById(R.id.recommendPanelDivider);

        applyButton = recommendContainer.findViewById(R.id.recommendPanelApply);
        applyButton.setOnClickListener(this);
        selectButton = recommendContainer.findViewById(R.id.recommendPanelSelect);
        selectButton.setOnClickListener(this);

        loadingContainer = panel.findViewById(R.id.recommendPanelLoadingContainer);
        loadingProgressBar = (NaverSquareProgressBar) panel.findViewById(R.id.recommendPanelLoadingProgressBar);
        loadingText = (TextView) panel.findViewById(R.id.recommendPanelLoadingText);

        rootView = panel;
        addView(rootView);
        // Runs last because the profile listener writes into views that were looked up above.
        loadProfile();
    }

    private void loadProfile() {
        // Kept in a field so onAttachedToWindow and onDetachedFromWindow can add and remove the
        // same listener.
        ProfileInfoConnector conn = profileConnector = ProfileInfoConnector.getInstance(getContext());
        conn.addImageListener(profileListener = new ProfileInfoConnector.ImageListener() {
            @Override
            public void onImageReady(Bitmap bitmap, String name) {
                // The small image reuses the cropped bitmap; if profileImage is null, bm stays
                // null and the small image gets a null bitmap.
                Bitmap bm = null;
                if (bitmap != null) {
                    ImageView profileImage = RecommendPanel.this.profileImage;
                    if (profileImage != null) {
                        bm = cropCircle(bitmap);
                        profileImage.setImageBitmap(bm);
                        profileImage.setVisibility(View.VISIBLE);
                    }
                    ImageView smallProfileImage = RecommendPanel.this.smallProfileImage;
                    if (smallProfileImage != null) {
                        smallProfileImage.setImageBitmap(bm);
                    }
                }

                // Width is counted as 2 for each Hangul syllable and 1 for any other char; six
                // Hangul syllables reach 2,4,6,8,10,12, so the loop stops at i=5 and keeps five
                // syllables plus "...".
                if (!TextUtils.isEmpty(name)) {
                    // max 10글자. 한글 2, 영문 1
                    if (name.length() > 5) {
                        int pos = -1;
                        int length = 0;
                        for (int i = 0; i < name.length(); i++) {
                            char ch = name.charAt(i);
                            // Korean
                            if (ch >=  0xAC00 && ch <= 0xD7A3) {
                                length += 2;
                            } else {
                                length++;
                            }
                            // A 12-char Latin name passes 10 at i=10 and keeps its first 10 chars.
                            if (length > 10) {
                                pos = i;
                                break;
                            }
                        }
                        // pos stays -1 when the whole name fits, and then the name is left
                        // unchanged.
                        if (pos != -1) {
                            name = name.substring(0, pos) + "...";
                        }
                    }

                    TextView titleText = RecommendPanel.this.titleText;
                    if (titleText != null) {
                        String titleDummyText = getResources().getString(R.string.recommendPanelTitle);
                        // The [[USER_ID]] placeholder in the resource string is replaced by the
                        // (possibly shortened) name, and the result is parsed as HTML.
                        String titleString = titleDummyText.replace("[[USER_ID]]", name);
                        titleText.setText(Html.fromHtml(titleString));
                    }

                    TextView guideText = RecommendPanel.this.guideText;
                    if (guideText != null) {
                        String guideDummyText = getResources().getString(R.string.recommendPanelGuideText);
                        String guideString = guideDummyText.replace("[[USER_ID]]", name);
                        guideText.setText(Html.fromHtml(guideString));
                    }
                }
            }
        });
        // The profile is requested only when logged in; otherwise the listener is never called,
        // and the image and title keep their layout defaults.
        if (LoginManager.getInstance().isLoggedIn()) {
            conn.load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_MAIN);
        }
    }

    /**
     * Fades the header out, flies a small copy of the profile image toward the top-left corner,
     * fills in the title texts, fades the container in, and then staggers its children.
     */
    private void playEntranceAnimation() {
        View headerView = this.headerView;
        boolean hasProfileImage = false;
        float imageX = 0;
        float imageY = 0;
        int imageWidth = 0;
        int imageHeight = 0;

        if (headerView != null) {
            // The image counts as present only if it is visible, which onImageReady sets after
            // cropping a bitmap.
            hasProfileImage = profileImage.getVisibility() == View.VISIBLE;
            if (hasProfileImage) {
                // The x position adds iconArea's x to profileImage's own x, which is relative to
                // its parent; y is taken as is.
                imageX = profileImage.getX() + iconArea.getX();
                imageY = profileImage.getY();
                imageWidth = profileImage.getWidth();
                imageHeight = profileImage.getHeight();
            }
            // The real image is hidden because smallProfileImage is placed over the same spot and
            // animates in its place.
            profileImage.setAlpha(0);

            headerView.animate()
                    .alpha(0)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener is cleared so later animations on headerView do not
                            // hide it again.
                            headerView.animate().setListener(null);
                            headerView.setVisibility(View.GONE);
                        }
                    }).start();
        }

        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }

        // The small copy starts at the original spot at full scale and shrinks to 0.45; without a
        // profile image, the guide text gets a 25 dp left margin instead.
        if (hasProfileImage) {
            smallProfileImage.setScaleX(1);
            smallProfileImage.setScaleY(1);
            smallProfileImage.setTranslationX(imageX);
            smallProfileImage.setTranslationY(imageY);
            smallProfileImage.setAlpha(1);
            smallProfileImage.setVisibility(View.VISIBLE);

            float shrinkRatio = 0.55f;
            // Example: imageX=100 and width=80 give targetX=100+80*0.55/2=122, and at 1 px per dp
            // diffX=-(122-17)=-105, so translationX ends at -5.
            float targetX = imageX + imageWidth * shrinkRatio / 2;
            float targetY = imageY + imageHeight * shrinkRatio / 2;

            float diffX = -1 * (targetX - ScreenInfo.dp2px(17));
            float diffY = -1 * (targetY - ScreenInfo.dp2px(22));

            smallProfileImage.animate()
                    .scaleX(0.45f)
                    .scaleY(0.45f)
                    .translationXBy(diffX)
                    .translationYBy(diffY)
                    .setDuration(400)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .start();

        } else {
            ((RelativeLayout.LayoutParams) guideText.getLayoutParams()).leftMargin = ScreenInfo.dp2px(25);
        }

        // News mode uses the unused-menu title and list mode the list title; both have
        // [[UNUSED_PERIOD]] replaced by the trimmed main-data value, or "?" when that value is
        // null.
        int dummyTextResID = R.string.recommendPanelUnusedTitle;
        if (!newsMode) {
            dummyTextResID = R.string.recommendPanelListTitle;
        }
        String dummyUnusedMenuTitle = getResources().getString(dummyTextResID);
        String unusedPeriod = MenuPanelManager.getInstance().getMainData("unusedMenuPeriod");
        dummyUnusedMenuTitle = dummyUnusedMenuTitle.replace("[[UNUSED_PERIOD]]", unusedPeriod != null ? unusedPeriod.trim() : "?");

        TextView recommendTitleText;
        View titleText;
        View subTitleText;

        if (newsMode) {
            listContainer.setVisibility(View.GONE);
            unusedContainer.setVisibility(View.VISIBLE);

            List<String> defaultList = RecommendManager.getDefaultMenuList();
            // [[COUNT]] becomes the size of the default menu list, or "?" when that list is null.
            dummyUnusedMenuTitle = dummyUnusedMenuTitle.replace("[[COUNT]]", defaultList != null ? String.valueOf(defaultList.size()) : "?");
            recommendTitleText = (TextView) unusedContainer.findViewById(R.id.recommendUnusedTitleText);
            recommendTitleText.setText(dummyUnusedMenuTitle);
            // Hidden here and faded in once the container has finished fading in.
            unusedContainer.findViewById(R.id.recommendFocusImage).setAlpha(0);
        } else {
            unusedContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);

            // List mode passes the title and both lists to recommendView; the to-remove title is
            // hidden so it can fade in after a delay.
            recommendView.setTitle(dummyUnusedMenuTitle);
            recommendView.setRecommendArray(recommendList);
            recommendView.setToRemoveArray(toRemoveList);
            recommendTitleText = recommendView.getTitleTextView();
            recommendView.getToRemoveTitle().setAlpha(0);
        }
        titleText = recommendTitleText;
        // The subtitle is whichever notice text belongs to the container now shown.
        subTitleText = newsMode ? unusedContainer.findViewById(R.id.recommendUnusedSubTitleText) : listContainer.findViewById(R.id.recommendNoticeText);

        // The title starts 120 dp, in pixels, below its place and moves up by the same amount as
        // it fades in.
        final int OFFSET = 2 * ScreenInfo.dp2px(60);
        titleText.setTranslationY(OFFSET);
        // Final copies so the anonymous listener below can reach the chosen views.
        final View finalTitleText = titleText;
        final View finalSubTitleText = subTitleText;
        titleText.setAlpha(0);
        subTitleText.setAlpha(0);
        guideText.setAlpha(0);
        bottomDivider.setAlpha(0);
        recommendContainer.setAlpha(0);
        // The container fades in over 300 ms; after that, the guide, divider and title animate
        // over 400 ms, and the subtitle follows after a 500 ms delay.
        recommendContainer.setVisibility(View.VISIBLE);
        recommendContainer.animate()
                .alpha(1)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared first so this chain runs once per container
                        // fade.
                        recommendContainer.animate().setListener(null);

                        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);
                        guideText.animate()
                                .alpha(1)
                                .setDuration(400)
                                .setInterpolator(interpolator)
                                .start();

                        bottomDivider.animate()
                                .alpha(1)
                                .setDuration(400)
                                .setInterpolator(interpolator)
                                .start();

                        finalTitleText.animate()
                                .alpha(1)
                                .yBy(-1 * OFFSET)
                                .setDuration(400)
                                .setInterpolator(interpolator)
                                .start();

                        finalSubTitleText.animate()
                                .setStartDelay(500)
                                .alpha(1)
                                .setDuration(400)
                                .setInterpolator(new DecelerateInterpolator(1.5f))
                                .start();

                        if (newsMode) {
                            unusedContainer.findViewById(R.id.recommendFocusImage).animate()
                                    .alpha(1)
                                    .setDuration(400)
                                    .setInterpolator(interpolator)
                                    .start();

                        } else {
                            // In list mode the list is filled after the same 500 ms delay used for
                            // the subtitle and the to-remove title.
                            recommendView.fillDelayed(500);
                            recommendView.getToRemoveTitle().animate()
                                    .setStartDelay(500)
                                    .alpha(1)
                                    .setDuration(400)
                                    .setInterpolator(new DecelerateInterpolator(1.5f))
                                    .start();
                        }
                    }
                })
                .start();
    }

    /**
     * All three fields are reset first, so a null saveData leaves no lists or news mode from an
     * earlier load.
     */
    private void setUIData(RecommendSaveData saveData) {
        recommendList = toRemoveList = null;
        newsMode = false;
        if (saveData != null) {
            toRemoveList = saveData.toRemoveList;
            recommendList = saveData.recommendList;
            newsMode = saveData.autoApply;
        }
    }
    /**
     * Returns the panel to its header state by hiding the container, loading view and small image
     * and clearing the lists, then plays the header intro; the end of the title animation starts
     * playEntranceAnimation.
     */
    public void show() {
        if (recommendContainer != null) {
            recommendContainer.setVisibility(View.GONE);
            if (recommendView != null) {
                recommendView.clearLists();
            }
        }
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
        if (smallProfileImage != null) {
            smallProfileImage.setVisibility(View.GONE);
        }

        if (headerView != null) {

            profileImage.setAlpha(0);
            // The title is pushed down 68 dp and the subtitle 96 dp, in pixels; each animates back
            // up by the same offset.
            final int titleOffset = 2 * ScreenInfo.dp2px(34);
            titleText.setAlpha(0);
            titleText.setTranslationY(titleText.getTranslationY() + titleOffset);
            final int subtitleOffset = 2 * ScreenInfo.dp2px(48);
            subtitleText.setAlpha(0);
            subtitleText.setTranslationY(subtitleText.getTranslationY() + subtitleOffset);
            progressBar.setAlpha(0);

            final DecelerateInterpolator decelerate = new DecelerateInterpolator(1.5f);
            // The profile fade waits 100 ms, and its start callback launches the title, subtitle
            // and progress animations, so all of them begin after that delay.
            profileImage.animate()
                    .setStartDelay(100)
                    .alpha(1)
                    .setDuration(400)
                    .setInterpolator(decelerate)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Cleared inside the start callback so this callback runs only once
                            // for this fade.
                            profileImage.animate().setListener(null);

                            titleText.animate()
                                    .alpha(1)
                                    .translationYBy(-1 * titleOffset)
                                    .setDuration(400)
                                    .setInterpolator(decelerate)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Roughly 500 ms after show begins, this hands over to
                                            // the recommendation area.
                                            playEntranceAnimation();
                                        }
                                    })
                                    .start();

                            subtitleText.animate()
                                    .alpha(1)
                                    .translationYBy(-1 * subtitleOffset)
                                    .setDuration(400)
                                    .setInterpolator(decelerate)
                                    .start();

                            DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);
                            progressBar.animate()
                                    .alpha(1)
                                    .setDuration(100)
                                    .setInterpolator(interpolator)
                                    .start();
                        }
                    })
                    .start();
            // playEntranceAnimation leaves the header at alpha 0 and GONE, so both are restored
            // for this run.
            headerView.setVisibility(View.VISIBLE);
            headerView.setAlpha(1);
        }

        setVisibility(View.VISIBLE);

    }

    /**
     * After the guard, hides the header, small image and close button, fades the container out and
     * the loading view in over 100 ms each, then calls onApply 1000 ms later.
     */
    public void showApplying(final boolean showProgress) {
        if (!isTransitioning) {
            isTransitioning = true;

            headerView.setVisibility(View.GONE);
            smallProfileImage.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            // showProgress picks between the two fixed loading messages; in this class only
            // onClick calls this method, and it always passes true.
            if (showProgress) {
                loadingText.setText("홈에 적용 중입니다...");
            } else {
                loadingText.setText("관리 화면으로 이동 중입니다...");
            }

            recommendContainer.animate()
                    .alpha(0)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .start();

            loadingContainer.setAlpha(0);
            loadingContainer.setVisibility(View.VISIBLE);

            loadingContainer.animate()
                    .alpha(1)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingContainer.animate().setListener(null);
                            // The listener is read when the delayed runnable runs, so a listener
                            // cleared during the 1 s wait gets no onApply call.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onApply(RecommendPanel.this, showProgress);
                                    }
                                }
                            }, 1000);
                        }
                    })
                    .start();
        }
    }

    /**
     * With data loaded, the panel is hidden and show plays the intro again, setting it visible at
     * the end; without data, onDismiss is reported instead.
     */
    public void dismiss() {

        if (hasRecommendData()) {
            setVisibility(View.GONE);
            show();
        } else {
            if (listener != null) {
                listener.onDismiss(this);
            }
        }
    }

    public boolean loadData() {
        hasData = false;
        // The stored result is taken and cleared so the same result is not used twice; if none is
        // stored, prepareRecommend is called and the result is read and cleared again.
        RecommendSaveData saveData = RecommendManager.lastResult;
        RecommendManager.lastResult = null;
        if (saveData == null) {
            RecommendManager.prepareRecommend();
            saveData = RecommendManager.lastResult;
            RecommendManager.lastResult = null;
        }
        setUIData(saveData);

        // hasData is true exactly when some result was found, whether it was stored earlier or
        // just prepared.
        hasData = saveData != null;
        return hasData;
    }

    public boolean isNewsMode() {
        return newsMode;
    }

    public boolean hasRecommendData() {
        return hasData;
    }

    public List<PanelData> getRecommendDataList() {
        return recommendList;
    }

    public List<PanelData> getToRemoveDataList() {
        return toRemoveList;
    }

    /**
     * On attach the profile listener is added back, and 400 ms later dismiss starts show if
     * loadData found data.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The profile listener goes while the panel is off the window, so the process-wide
        // connector does not keep it and its screen; it comes back when the panel is attached again.
        profileConnector.addImageListener(profileListener);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 400);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the connector stops calling into this panel once it is off the
        // window.
        profileConnector.removeImageListener(profileListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.recommendPanelApply:
                    showApplying(true);
                    // Each button sends a news-mode or plain tracking code depending on newsMode.
                    NClickTracker.getInstance().sendClick(newsMode ? "hcd.newsapply" : "hcd.apply");
                    break;
                case R.id.recommendPanelSelect:
                    if (listener != null) {
                        listener.onSelect(this);
                    }
                    NClickTracker.getInstance().sendClick(newsMode ? "hcd.newsselect" : "hcd.select");
                    break;
                case R.id.recommendPanelClose:
                    if (listener != null) {
                        listener.onClose(this);
                    }
                    NClickTracker.getInstance().sendClick(newsMode ? "hcd.newsclose" : "hcd.close");
                    break;
            }
        }
    }

    /**
     * Each callback reads the listener at the moment it fires, so setting a new one takes effect
     * for any pending delayed onApply.
     */
    public void setListener(RecommendPanelListener listener) {
        this.listener = listener;
    }
}
