/*
 * Shows a tappable banner in the slide menu that opens a profile-edit page in the in-app browser.
 * The banner is visible only when the "keyAvatarBannerOn" preference is "on",
 * "keyAvatarBannerSelected" is false, and the user is logged in while LoginManager isn't busy.
 * init maps views, registers a login listener and binds content twice: once at once, and again
 * when NoticeManager completes its configuration update. refresh binds again, login events hide or
 * re-check the banner, and onPause hides it once the selected flag is set. onDestroy removes the
 * listener that init adds.
 */
package com.nhn.android.search.proto.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallbacks;

public class SlideMenuAvatarBannerLayout extends RelativeLayout implements SlideMenuCallbacks {
    private boolean initialized = false;
    private Activity activity = null;

    /**
     * Set by updateVisibility from the config and the selected flag alone. The view can still be
     * GONE while this is true, because login state is checked separately.
     */
    public boolean bannerVisible = false;

    @DefineView(id=R.id.slide_menu_avatar_banner_title)
    private TextView titleView;

    public SlideMenuAvatarBannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideMenuAvatarBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenuAvatarBannerLayout(Context context) {
        super(context);
    }

    /**
     * Uri.Builder.appendQueryParameter adds a parameter rather than replacing one, so an existing
     * lang in profileUrl would stay alongside the new one.
     */
    private String addLanguageParam(String profileUrl, String lang) {
        Uri.Builder uriBuilder = Uri.parse(profileUrl).buildUpon();
        uriBuilder.appendQueryParameter("lang", lang);
        return uriBuilder.toString();
    }

    private void updateVisibility(String config) {
        LoginManager loginManager = LoginManager.getInstance();
        boolean selected = AppPreferences.getInstance().getBoolean("keyAvatarBannerSelected", false);

        // Example: config "on" with selected false gives true. A null config, "off", or selected
        // true gives false.
        bannerVisible = (config != null && !selected && "on".equals(config));

        // All three conditions must hold. A busy LoginManager keeps the banner hidden even with
        // the flag on.
        if (bannerVisible && loginManager.isLoggedIn() && !loginManager.isBusy() ) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private String getLanguage() {
        // Taken from the current configuration's locale. An empty result falls back to "ko" on the
        // next line.
        String lang = getResources().getConfiguration().locale.getLanguage();
        //? 어떤 상황에서 lang이 null인지 확인이 되야 할듯.
        if (TextUtils.isEmpty(lang)) lang = "ko";

        return lang;
    }

    private void bindContent() {
        // The description resource is parsed as HTML, so markup in it renders as styled text.
        titleView.setText(Html.fromHtml(getContext().getResources().getString(R.string.slide_menu_avatar_banner_description)));

        // The listener is replaced on every bind. The URL is built at tap time, so it uses the
        // locale current then.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String profileUrl = buildProfileUrl();

                BrowserLauncher.openInAppBrowser(getContext(), profileUrl);
            }
        });

        AppPreferences pref = AppPreferences.getInstance();
        // A null default means a missing preference hides the banner, since updateVisibility needs
        // "on".
        String config = pref.getString("keyAvatarBannerOn", null);
        updateVisibility(config);
    }

    private String buildProfileUrl() {
        String lang = getLanguage();

        // The return URL, which carries its own lang, becomes one encoded query value. lang is
        // also added to the outer URL.
        Uri.Builder uriBuilder = Uri.parse("https://id.portal.example/user2/api/route").buildUpon();
        uriBuilder.appendQueryParameter("m", "routeMobileProfileModification");
        uriBuilder.appendQueryParameter("fromService", "mobileMain");
        uriBuilder.appendQueryParameter("returnUrl", addLanguageParam("https://id.portal.example/mobile/user/help/profile", lang));
        uriBuilder.appendQueryParameter("lang", lang);

        return uriBuilder.toString();
    }

    /**
     * Added in init and removed in onDestroy; the calls must stay paired.
     */
    final LoginEventListener loginListener = new LoginEventListener() {
        @Override
        public void onLoginEvent(int event, String result) {
            if (event == LoginManager.EVENT_LOGIN_START) {
                // The banner hides as soon as a login starts and on logout. Only a finished login
                // can show it again.
                onStartLogin();
            } else if (event == LoginManager.EVENT_LOGIN) {
                onFinishLogin();
            } else if (event == LoginManager.EVENT_LOGOUT) {
                onFinishLogout();
            }
        }

        public void onStartLogin() {
            setVisibility(GONE);
        }

        public void onFinishLogin() {
            if (LoginManager.getInstance().isLoggedIn()) {
                // Re-reads the preference. The banner still stays hidden
                // if it was already selected.
                updateVisibility(AppPreferences.getInstance().getString("keyAvatarBannerOn", null));
            }
        }

        public void onFinishLogout() {
            setVisibility(GONE);
        }
    };

    // SlideMenuCallbacks
    @Override
    public void refresh() {
        bindContent();
    }

    public void init(Activity activity) {
        this.activity = activity;

        // Maps the DefineView fields first, since bindContent writes to titleView.
        AutoViewMapper.mappingViews(this, this);
        LoginManager.getInstance().addLoginEventListener(loginListener);

        // Binds again once the configuration update completes, so the preference values read then
        // are used.
        NoticeManager.getInstance().updateConfiguration(new NoticeManager.CompleteConfiguration() {
            @Override
            public void onComplete() {
                bindContent();
            }
        });

        // Binds at once with the current preferences, before the configuration callback arrives.
        bindContent();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        AppPreferences pref = AppPreferences.getInstance();
        // Once the flag is set, the banner hides here, and updateVisibility keeps it hidden on
        // later binds.
        boolean isChangeProfile = pref.getBoolean("keyAvatarBannerSelected", false);
        if (isChangeProfile) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().removeLoginEventListener(loginListener);
    }
}
