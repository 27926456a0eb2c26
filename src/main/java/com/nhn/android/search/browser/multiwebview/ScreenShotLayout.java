/*
 * Shows one card of the multi-webview list: it inflates its layout, keeps handles to the title
 * bar, screenshot image, title texts and close buttons, and has the shared ScreenShotLoader fill
 * the image. A reload happens when an exact measure changes the size or when the top or full-image
 * flag flips. Each reload uses a drawable for the home page, decided by
 * MultiWebViewManager2.isHomePage on cacheKey, and a URL bitmap otherwise, sized by getShotWidth
 * and getShotHeight. setStyle switches title areas, margins and background and records compact,
 * but it does not reload, so the new style reaches the image only on the next reload.
 */
package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.R;
import com.nhn.android.search.stats.AccessibilityHelper;

/**
 * 멀티 웹뷰 메인 화면에서 제목표시줄, 스크린샷 표시를 담당한다.
 */
public class ScreenShotLayout extends AutoFrameLayout {

    /**
     * Root view returned from onCreateView.
     */
    private View contentView;
    @DefineView(id = R.id.card_header_screenshot_titlelayout)
    public LinearLayout titleBar;
    @DefineView(id = R.id.card_screenshot)
    public ImageView screenShotView;
    @DefineView(id = R.id.card_header_screenshot_frame)
    public FrameLayout screenShotContainer;
    @DefineView(id = R.id.card_title_text)
    public TextView titleText;
    @DefineView(id = R.id.card_top_floating_title_text)
    public TextView floatingTitle;
    @DefineView(id = R.id.card_close_button_top)
    public Button closeButtonPortrait;
    @DefineView(id = R.id.card_close_button)
    public Button closeButtonLandscape;
    @DefineView(id = R.id.card_close_button_area_top)
    public RelativeLayout portraitTitleArea;
    @DefineView(id = R.id.card_close_button_area)
    public RelativeLayout landscapeTitleArea;

    /**
     * Supplies cardDefaultSpacing and card widths for sizing; when null, the sizing code falls
     * back to other values.
     */
    WebCardHolder host = null;

    /**
     * Key handed to the loader for URL shots and eviction; while null, loadUrlShot does nothing.
     */
    String imageUrl = null;
    /**
     * Compared against the home page to choose between the drawable and the URL shot, and the home
     * title.
     */
    String cacheKey = null;
    String title = null;

    /**
     * When top or fullImage is set, the full-size branch is used; only a card with both false gets
     * the fixed-size override.
     */
    private boolean top = false;
    private boolean fullImage = false;
    /**
     * Copied from the landscape argument of setStyle.
     */
    private boolean compact = false;

    /**
     * Last exact measured size in px; it stays zero until the first EXACTLY measure.
     */
    private int width = 0;
    private int height = 0;

    private float portraitShotWidth = 0;
    private float landscapeShotWidth = 0;

    public ScreenShotLayout(Context context, WebCardHolder host) {
        super(context);
        this.host = host;
        // Views that extend ViewGroup skip drawing by default; this flag makes the view draw
        // itself.
        setWillNotDraw(false);
    }

    @Override
    protected View onCreateView(Context context) {
        contentView = inflateViewMaps(context, R.layout.multi_webview_screenshot_layout);
        return contentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an EXACTLY width spec sets the size and may reload; the other modes keep the size
        // that super measured.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                int w = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                w = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(w, h);

                // Reloads only on a real change, so repeated layout passes of the same size do not
                // post new load tasks.
                if (width != w || height != h) {
                    width = w;
                    height = h;
                    loadScreenShot();
                }

                break;
        }
    }

    /**
     * Starts from the width minus 29.34 dp of side padding. At a density where that padding is 88
     * px, a 1080 px width gives 992.
     */
    private int computeShotWidth(boolean landscape) {
        int padding = 0;

        if (compact == false) {
            padding = ScreenInfo.dp2px(29.34f);
        } else {
            padding = ScreenInfo.dp2px(29.34f);
        }
        int computed = width - padding;

        // A compact card that is neither top nor full image uses a fixed 20 dp plus two card
        // spacings instead. For example, a cardDefaultSpacing of 10 gives 40 dp.
        if (landscape && top == false && fullImage == false && compact) {
            float add = 20f;
            if (host != null) {
                add += host.cardDefaultSpacing * 2f;
            } else {
                add = computed;
            }
            computed = ScreenInfo.dp2px(add);
        }

        return computed;
    }

    /**
     * A top card sizes the same with or without fullImage, so the image is reloaded only when top
     * is false.
     */
    public void setFullImage(boolean fullImage) {
        if (this.fullImage != fullImage) {
            this.fullImage = fullImage;

            if (top == false) {
                loadScreenShot();
            }
        }
    }

    /**
     * With fullImage set, top does not change the size, so the image is reloaded only when
     * fullImage is false.
     */
    public void setTop(boolean top) {
        if (this.top != top) {
            this.top = top;

            if (fullImage == false) {
                loadScreenShot();
            }
        }
    }

    private void loadScreenShot() {
        if (MultiWebViewManager2.getInstance().isHomePage(cacheKey)) {
            loadResourceShot();
        } else {
            loadUrlShot();
        }
    }

    private void loadResourceShot() {
        // drawable shown for the home page card, per layout style
        int resId = R.drawable.card_home_compact;
        if (compact == false) {
            resId = R.drawable.card_home;
        }

        // The target size is the landscape-aware width, while screenWidth is always the plain
        // width minus padding.
        int shotWidth = getShotWidth();
        int shotHeight = getShotHeight();
        int screenWidth = computeShotWidth(false);

        ScreenShotLoader loader = ScreenShotLoader.getInstance(getContext().getApplicationContext());
        if (loader != null) {
            loader.loadResource(screenShotView, resId, shotWidth, shotHeight, screenWidth);
        }
    }

    /**
     * Does nothing until imageUrl is set, so a card with no URL keeps whatever image it already
     * shows.
     */
    private void loadUrlShot() {
        if (imageUrl == null) {
            return;
        }

        int shotWidth = getShotWidth();
        int shotHeight = getShotHeight();

        ScreenShotLoader loader = ScreenShotLoader.getInstance(getContext().getApplicationContext());
        if (loader != null) {
            loader.loadUrl(screenShotView, imageUrl, shotWidth, shotHeight);
        }
    }

    /**
     * Eviction runs on the loader's worker thread, after any loads already queued there.
     */
    public void clearScreenShot() {
        ScreenShotLoader loader = ScreenShotLoader.getInstance(getContext().getApplicationContext());
        if (loader != null) {
            loader.evictBitmap(imageUrl);
        }
    }

    private int getShotWidth() {
        return computeShotWidth(true);
    }

    /**
     * Subtracts 36 dp of header space normally and 24 dp when compact. A non-compact card that is
     * neither top nor full image uses 20 dp plus two card spacings instead, so a spacing of 10
     * gives 40 dp.
     */
    private int getShotHeight() {
        int padding = 0;
        if (compact == false) {
            padding = ScreenInfo.dp2px(36.0f);
        } else {
            padding = ScreenInfo.dp2px(24.0f);
        }
        int computed = height - padding;

        if (top == false && fullImage == false && compact == false) {
            float add = 20f;
            if (host != null) {
                add += host.cardDefaultSpacing * 2f;
            } else {
                add = computed;
            }
            computed = ScreenInfo.dp2px(add);
        }

        return computed;
    }

    /**
     * In the compact style, the close button in the landscape title area is the one laid out.
     */
    private Button getCloseButton() {
        if (compact) {
            return closeButtonLandscape;
        } else {
            return closeButtonPortrait;
        }
    }

    private float getScreenShotWidthLandscape() {
        if (landscapeShotWidth <= 0) {
            int padding = ScreenInfo.dp2px(29.34f);

            if (host != null) {
                landscapeShotWidth = host.getCardWidth(true) - padding;
            } else {
                if (ScreenInfo.isLandscape(getContext())) {
                    landscapeShotWidth = ScreenInfo.getWidth(getContext()) - padding;
                } else {
                    landscapeShotWidth = ScreenInfo.getHeight(getContext()) - padding;
                }
            }
        }

        return landscapeShotWidth;
    }

    private float getScreenShotWidthPortrait() {
        if (portraitShotWidth <= 0) {
            int padding = ScreenInfo.dp2px(29.34f);

            if (host != null) {
                portraitShotWidth = host.getCardWidth(false) - padding;
            } else {
                if (ScreenInfo.isPortrait(getContext())) {
                    portraitShotWidth = ScreenInfo.getWidth(getContext()) - padding;
                } else {
                    portraitShotWidth = ScreenInfo.getHeight(getContext()) - padding;
                }
            }
        }

        return portraitShotWidth;
    }

    /**
     * The home page always shows the app name and ignores the argument. For other pages, null or
     * the text "null" in any case becomes empty, so no literal "null" is displayed. The close
     * button's accessibility description is the title plus a fixed suffix.
     */
    private void setPageTitle(String title) {
        if (MultiWebViewManager2.getInstance().isHomePage(cacheKey)) {
            title = getContext().getResources().getString(R.string.app_name);
            titleText.setText(title);
            AccessibilityHelper.getInstance().setDescription(closeButtonPortrait, title + " 닫기");
            floatingTitle.setText(title);
        } else {
            if (title == null) title = "";
            if (title.toLowerCase().equals("null")) title = "";
            titleText.setText(title);
            floatingTitle.setText(title);
            AccessibilityHelper.getInstance().setDescription(closeButtonPortrait, title + " 닫기");
        }
    }

    /**
     * Changes the container's existing layout params in place. Side margins are 14.67 dp in both
     * styles; top and bottom are 21.33 and 14.67 dp in portrait and 12 dp each in landscape.
     */
    private void setScreenShotRange(boolean landscape) {
        FrameLayout.LayoutParams lp = null;

        lp = (FrameLayout.LayoutParams) screenShotContainer.getLayoutParams();

        lp.leftMargin = !landscape ? ScreenInfo.dp2px(14.67f) : ScreenInfo.dp2px(14.67f);
        lp.rightMargin = !landscape ? ScreenInfo.dp2px(14.67f) : ScreenInfo.dp2px(14.67f);
        lp.topMargin = !landscape ? ScreenInfo.dp2px(21.33f) : ScreenInfo.dp2px(12.0f);
        lp.bottomMargin = !landscape ? ScreenInfo.dp2px(14.67f) : ScreenInfo.dp2px(12.0f);
    }

    /**
     * Exactly one of the two title areas is visible at a time.
     */
    private void setTitleArea(boolean landscape) {
        if (landscape) {
            portraitTitleArea.setVisibility(GONE);
            landscapeTitleArea.setVisibility(VISIBLE);
        } else {
            portraitTitleArea.setVisibility(VISIBLE);
            landscapeTitleArea.setVisibility(GONE);
        }
    }

    /**
     * Takes the close button's on-screen rect, shifts it by the given offsets and grows it by 10
     * dp on every side. At density 2, a 40 by 40 px button becomes 80 by 80 px. When the button is
     * not visible, the rect is returned without offset or enlargement.
     */
    public Rect getCloseButtonRect(int adjustX, int adjustY) {
        Rect rect = new Rect();
        boolean rectReturn = getCloseButton().getGlobalVisibleRect(rect);
        if (rectReturn) {
            rect.offset(adjustX, adjustY);

            int hit = ScreenInfo.dp2px(10);

            rect.set(rect.left - hit, rect.top - hit, rect.right + hit, rect.bottom + hit);
        }

        return rect;
    }

    /**
     * top is set before the title is refreshed, and none of these steps reads compact, so setting
     * compact last does not affect them.
     */
    public void setStyle(boolean landscape, boolean top) {

        if (landscape) {
            titleBar.setBackgroundResource(R.drawable.card_h_titlebg);
        } else {
            titleBar.setBackgroundResource(R.drawable.card_titlebg);
        }

        this.top = top;
        setTitleArea(landscape);
        setPageTitle(title);
        setScreenShotRange(landscape);
        this.compact = landscape;
    }

}
