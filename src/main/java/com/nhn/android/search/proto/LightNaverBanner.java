/*
 * Bottom banner with a go button and a close button, whose state is kept in app preferences as an
 * int. Status 0 makes onStatusAction show the banner, showBanner stores 1, the close button stores
 * 2, and resetBannerStatus turns 1 back into 0 but leaves 2 as it is. The banner slides vertically
 * by its measured height, which is cached in a static field.
 */
package com.nhn.android.search.proto;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;

public class LightNaverBanner extends RelativeLayout implements View.OnClickListener {

    Context context;
    ImageView closeButton;
    View bannerButton;
    OnBannerClickListener listener;
    /**
     * Static, so the first non-zero measured height is shared by every instance. While it is still
     * 0, each show or hide measures again.
     */
    private static int bannerHeight;

    public LightNaverBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public LightNaverBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LightNaverBanner(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.light_banner, this, true);
        TextView bannerTextView = (TextView) view.findViewById(R.id.tvBanner);
        bannerTextView.setText(Html.fromHtml(getResources().getString(R.string.banner_text)));

        closeButton = (ImageView) view.findViewById(R.id.ivClose);
        bannerButton = view.findViewById(R.id.btnBannerGo);

        closeButton.setOnClickListener(this);
        bannerButton.setOnClickListener(this);
    }

    /**
     * Only status 1 is reset, so a banner closed with the close button (status 2) stays closed.
     */
    public static void resetBannerStatus() {
        int bannerStatus = getBannerStatus();
        if (1 == bannerStatus) {
            setBannerStatus(0);
        }
    }

    /**
     * If the banner is not offset yet, it first moves one banner height down and then animates up
     * to 0 over 400 ms. If it is already offset, for example after slideOutBanner, it animates up
     * from that offset.
     */
    private void slideInBanner() {
        if (getTranslationY() == 0) {
            setTranslationY(bannerHeight);
        }
        setVisibility(VISIBLE);
        animate().setDuration(400).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void slideOutBanner() {
        // Visibility stays VISIBLE after this slide, so a later hideBanner call still sees the
        // banner as visible.
        animate().setDuration(300).translationY(bannerHeight).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public static int getBannerStatus() {
        return AppPreferences.getInt(R.string.key_light_banner_status);
    }

    public static void setBannerStatus(int value) {
        AppPreferences.set(R.string.key_light_banner_status, value);
    }

    /**
     * Status 0 logs the event and slides the banner in. Status 1 or 2 hides it without animation.
     * Any other value does nothing.
     */
    public void onStatusAction() {
        int status = getBannerStatus();
        switch (status) {
            case 0:
                NClickTracker.getInstance().sendClick("lth.banner");
                showBanner(true);
                break;
            case 1:
            case 2: //닫기 버튼을 누른 경우
                hideBanner(false);
                break;
        }
    }

    /**
     * Stores 1 before showing, so the next onStatusAction hides the banner instead. If the view
     * has not been measured yet, bannerHeight stays 0 and the slide starts from no offset.
     */
    public void showBanner(boolean viewAnim) {
        AppPreferences.set(R.string.key_light_banner_status, 1);
        if (bannerHeight == 0) {
            bannerHeight = getMeasuredHeight();
        }
        if (viewAnim) {
            slideInBanner();
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the banner is visible.
     */
    public void hideBanner(boolean viewAnim) {
        if (getVisibility() == VISIBLE) {
            if (bannerHeight == 0) {
                bannerHeight = getMeasuredHeight();
            }

            if (viewAnim) {
                slideOutBanner();
            } else {
                setVisibility(View.GONE);
            }
        }

    }

    /**
     * The go button logs, notifies the listener and slides the banner out. The close button logs,
     * stores status 2 so the banner stays closed across resets, and slides it out.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBannerGo:
                NClickTracker.getInstance().sendClick("lth.bannergo");
                if (listener != null) {
                    listener.onBannerGo();
                }
                hideBanner(true);
                break;

            case R.id.ivClose:
                NClickTracker.getInstance().sendClick("lth.bannerclose");
                AppPreferences.set(R.string.key_light_banner_status, 2);
                hideBanner(true);
                break;
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerGo();
    }
}
