/*
 * Shows an image banner in the slide menu. Its link and image URL come from NoticeManager once its
 * configuration update completes, and the image is fetched with a Volley ImageRequest on the
 * application's shared queue. A tap on the container opens the link either in a dedicated
 * activity, when the URL matcher accepts it, or in the in-app browser, and records a click
 * statistic. init must run before any tap, since it sets the activity, matcher and click listener.
 */
package com.nhn.android.search.proto.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.plugin.NaverLabPlugin;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.stats.NClickTracker;

public class SlideMenuBannerLayout extends LinearLayout implements View.OnClickListener {
    @DefineView(id = R.id.slide_menu_banner)
    private RelativeLayout bannerContainer;

    @DefineView(id = R.id.slide_menu_banner_image)
    private ImageView bannerImage;

    /**
     * The application-wide queue, fetched in init. The image request in the configuration callback
     * uses it.
     */
    private RequestQueue requestQueue;
    /**
     * Null until the configuration callback sets it. A tap before then opens nothing but still
     * records the click.
     */
    private String bannerUrl;
    private NaverLabPlugin urlMatcher;
    private Activity activity = null;

    public SlideMenuBannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideMenuBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenuBannerLayout(Context context) {
        super(context);
    }

    public void bindClick() {
        bannerContainer.setOnClickListener(this);
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.urlMatcher = new NaverLabPlugin(activity);
        // Maps the views first, since bindClick needs bannerContainer.
        AutoViewMapper.mappingViews(this, this);
        requestQueue = SearchApplication.getRequestQueue();
        bindClick();

        NoticeManager.getInstance().updateConfiguration(new NoticeManager.CompleteConfiguration() {
            @Override
            public void onComplete() {
                NoticeManager notice = NoticeManager.getInstance();
                // The link is stored even when there is no image URL, so the container can be
                // clickable without an image.
                bannerUrl = notice.getBannerUrl();

                String imageUrl = notice.getBannerImageUrl();
                // With a null or empty image URL no request is made, and the image view keeps
                // whatever the layout gave it.
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }

                // 배너 이미지를 비동기로 받아와 표시
                requestQueue.add(new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                    // Max width and height of 0 ask Volley for the decoded bitmap without scaling,
                    // in ARGB_8888. The error listener is null, so a failed load leaves the image
                    // unchanged.
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            bannerImage.setImageBitmap(bitmap);
                        }
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, null));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_menu_banner:
                if (bannerUrl != null) {
                    // A matched URL goes to an activity that receives it as the "extra_url" extra.
                    // Any other URL opens in the in-app browser.
                    if (urlMatcher.isMatchedURL(bannerUrl)) {
                        Intent intent = new Intent(activity, NaverLabActivity.class);
                        intent.putExtra("extra_url", bannerUrl);
                        activity.startActivity(intent);
                    } else {
                        BrowserLauncher.openInAppBrowser(getContext(), bannerUrl);
                    }
                }

                NClickTracker.getInstance().sendClick("xpa.banner");
                break;
        }
        // Applied after every click this handler receives, whatever the view id.
        activity.overridePendingTransition(R.anim.search_main_enter, R.anim.search_main_eixt);
    }
}
