/*
 * Mini-browser fragment that answers the page's login and logout requests by running LoginManager
 * flows and then loading a redirect URL the page supplied. onRequestLogin and onRequestLogout
 * store the callback in a field. loginListener, added in onResume and removed in onDetach, picks
 * the URL up when LoginManager reports the result, loads it and clears it, so each redirect is
 * used once. The web view also gets the "search" default user agent when its layout is created.
 */
package com.nhn.android.search.browser.slidewebview.force;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.minibrowser.MiniWebViewFragment;
import com.nhn.webkit.WebView;

public class ForceWebViewFragment extends MiniWebViewFragment {

    /**
     * Set by onRequestLogout, then loaded and cleared by onLogoutComplete; null means no redirect.
     */
    private String logoutRedirectUrl = null;


    /**
     * Set by onRequestLogin, then loaded and cleared only after a successful login.
     */
    private String loginRedirectUrl = null;

    public String getLogoutRedirectUrl() {
        return logoutRedirectUrl;
    }

    public void setLogoutRedirectUrl(String url) {
        logoutRedirectUrl = url;
    }


    public String getLoginRedirectUrl() {
        return loginRedirectUrl;
    }

    public void setLoginRedirectUrl(String url) {
        loginRedirectUrl = url;
    }

    LoginEventListener loginListener = new LoginEventListener() {

        @Override
        public void onLoginEvent(int event, String result) {
            // A login counts as successful only when result is exactly "success"; any other
            // result, including null, goes to onLoginFail.
            if (event == LoginManager.EVENT_LOGIN) {
                if ("success".equals(result)) {
                    onLoginComplete();
                } else {
                    onLoginFail();
                }
            } else if (event == LoginManager.EVENT_LOGOUT) {
                onLogoutComplete();
            }
        }

        public void onLoginCancel() {
            Logger.d("SlideForceWebViewActivity", "onLoginCancel");
        }

        public void onLoginComplete() {
            Logger.d("SlideForceWebViewActivity", "onLoginComplete");

            if (TextUtils.isEmpty(getLoginRedirectUrl()) == false) {
                // Stops the current load before switching to the redirect, then clears the URL so
                // a later login does not repeat it.
                getWebView().stopLoading();
                getWebView().loadUrl(getLoginRedirectUrl());
                setLoginRedirectUrl(null);
            }
        }

        public void onLoginFail() {
            Logger.d("SlideForceWebViewActivity", "onLoginFail");
        }

        public void onLogoutComplete() {
            Logger.d("SlideForceWebViewActivity", "onLogoutComplete");

            if (TextUtils.isEmpty(getLogoutRedirectUrl()) == false) {
                getWebView().stopLoading();
                getWebView().loadUrl(getLogoutRedirectUrl());
                setLogoutRedirectUrl(null);
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Added in onResume but removed only here, so the listener stays registered while the
        // fragment is paused.
        LoginManager.getInstance().removeLoginEventListener(loginListener);
        super.onDetach();
    }

    @Override
    public void onResume() {
        LoginManager.getInstance().addLoginEventListener(loginListener);
        super.onResume();
    }


    @Override
    public void onCreatedWebViewLayout(ViewGroup parent, WebView nWebView) {
        // Failures while setting the user agent are ignored, so the base layout setup below still
        // runs.
        try {
            WebView mWebView = getWebView();
            if (mWebView != null) {
                mWebView.setDefaultUserAgent("search");
            }
        } catch (Exception e) {

        }
        super.onCreatedWebViewLayout(parent, nWebView);
    }

    @Override
    public boolean onRequestLogin(String callback, boolean autoLogin, boolean register) {

        // Acts only when nobody is logged in or a registration is asked for; otherwise it returns
        // false.
        if (LoginManager.getInstance().isLoggedIn() == false || register == true) {

            // An empty callback is stored as null, so no redirect follows the login.
            if (TextUtils.isEmpty(callback) == true) {
                setLoginRedirectUrl(null);
            } else {
                setLoginRedirectUrl(callback);
            }

            LoginManager manager = LoginManager.getInstance();
            manager.loginWithDialog(this, 9001);
            return true;
        }

        return false;
    }

    @Override
    public boolean onRequestLogout(String callback) {

        // Logout is always requested and reported as handled; an empty callback means no redirect
        // afterwards.
        if (TextUtils.isEmpty(callback) == true) {
            setLogoutRedirectUrl(null);
        } else {
            setLogoutRedirectUrl(callback);
        }

        LoginManager.getInstance().requestLogout(getActivity());

        return true;
    }


}
