/*
 * The footer of the slide menu, with a notice entry and a login or logout entry. The login label
 * and its spoken description follow the loggedIn field, which setupViews derives from LoginManager
 * and the login listener updates on login and logout events. The notice badge shows when
 * NoticeManager reports a new notice. It is checked in setupViews and again after NoticeManager's
 * configuration update, and opening the notice page clears it and marks the notice read. init
 * registers the listener, and onDestroy must remove it.
 */
package com.nhn.android.search.proto.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.search.R;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallbacks;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.stats.NClickTracker;

public class SlideMenuFooterLayout extends LinearLayout implements View.OnClickListener, SlideMenuCallbacks {
    @DefineView(id = R.id.slide_menu_login_layout)
    private LinearLayout loginLayout;

    @DefineView(id = R.id.slide_menu_login_text)
    private TextView loginText;

    @DefineView(id = R.id.slide_menu_notice_layout)
    private LinearLayout noticeLayout;

    @DefineView(id = R.id.slide_menu_notice_badge)
    private ImageView noticeBadge;

    private Activity activity = null;
    /**
     * Mirrors the label on screen. onClick reads it to choose between logout and login instead of
     * asking LoginManager.
     */
    private boolean loggedIn = false;

    /**
     * Badge and spoken description change together. With a new notice, the description combines
     * the notice label with the new-content phrase; without one, only the notice label is used.
     */
    private void updateNoticeBadge() {
        if (NoticeManager.getInstance().hasNewNotice()) {
            noticeBadge.setVisibility(View.VISIBLE);
            AccessibilityHelper.getInstance().setDescriptionCombined(noticeLayout,
                    R.string.slide_menu_notice, R.string.ui_tts_string_has_new_contents);
        } else {
            noticeBadge.setVisibility(View.GONE);
            AccessibilityHelper.getInstance().setDescriptionAlways(noticeLayout, R.string.slide_menu_notice);
        }
    }


    /**
     * Each branch sets the label, the field and the description together, so the three stay in
     * agreement.
     */
    private void setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            loginText.setText(R.string.slide_menu_login);
            this.loggedIn = false;
            AccessibilityHelper.getInstance().setDescriptionAlways(loginLayout, R.string.slide_menu_login_description);
        } else {
            loginText.setText(R.string.slide_menu_logout);
            this.loggedIn = true;
            AccessibilityHelper.getInstance().setDescriptionAlways(loginLayout, R.string.slide_menu_logout_description);
        }
    }

    final LoginEventListener loginListener = new LoginEventListener() {
        @Override
        public void onLoginEvent(int event, String result) {
            // EVENT_LOGIN_START has no branch, so the label keeps its previous state while a login
            // runs.
            if (event == LoginManager.EVENT_LOGIN) {
                onFinishLogin();
            } else if (event == LoginManager.EVENT_LOGOUT) {
                onFinishLogout();
            }
        }

        public void onFinishLogin() {
            // The result is not checked; LoginManager is asked for the actual state instead.
            setLoggedIn(LoginManager.getInstance().isLoggedIn());
        }

        public void onFinishLogout() {
            setLoggedIn(false);
        }
    };

    public SlideMenuFooterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideMenuFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenuFooterLayout(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        // Reads login and notice state again and rebinds both click listeners.
        setupViews();
    }

    public void init(Activity activity) {
        this.activity = activity;

        // Maps the views before setupViews writes to them.
        AutoViewMapper.mappingViews(this, this);
        LoginManager.getInstance().addLoginEventListener(loginListener);

        setupViews();

        // Checks the badge again after the configuration update, since hasNewNotice may answer
        // differently then.
        NoticeManager.getInstance().updateConfiguration(new NoticeManager.CompleteConfiguration() {
            @Override
            public void onComplete() {
                updateNoticeBadge();
            }
        });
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
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().removeLoginEventListener(loginListener);
    }

    public void setupViews() {
        LoginManager loginManager = LoginManager.getInstance();
        // A busy LoginManager counts as logged out, so the footer offers login until it settles.
        boolean loggedIn = (loginManager.isLoggedIn() && !loginManager.isBusy());
        setLoggedIn(loggedIn);
        noticeLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);

        updateNoticeBadge();
    }

    @Override
    public void onClick(View v) {
        NoticeManager notice = NoticeManager.getInstance();

        switch (v.getId()) {
            case R.id.slide_menu_notice_layout:
                Intent intent = new Intent(activity, MiniWebBrowser.class);
                // The notice page URL is passed as the intent's data for MiniWebBrowser.
                intent.setData(Uri.parse(notice.getNoticeUrl()));
                activity.startActivity(intent);

                // The badge is cleared at once, without asking NoticeManager again, and the
                // description is reset to the plain notice label.
                noticeBadge.setVisibility(View.GONE);
                notice.markNoticeRead();
                AccessibilityHelper.getInstance().setDescriptionAlways(noticeLayout, R.string.slide_menu_notice);
                NClickTracker.getInstance().sendClick("xpa.notice");
                break;

            case R.id.slide_menu_login_layout:
                // loggedIn true requests logout. false opens the login dialog with 0 as the second
                // argument.
                if (this.loggedIn) {
                    NClickTracker.getInstance().sendClick("xpa.logout");
                    LoginManager.getInstance().requestLogout(activity);
                } else {
                    NClickTracker.getInstance().sendClick("xpa.login");
                    LoginManager.getInstance().loginWithDialog(activity, 0);
                }
                break;
        }

        // Applied after every click here, including ids that match no case.
        activity.overridePendingTransition(R.anim.search_main_enter, R.anim.search_main_eixt);
    }
}
