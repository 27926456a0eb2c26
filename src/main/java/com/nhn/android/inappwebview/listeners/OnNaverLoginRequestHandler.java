package com.nhn.android.inappwebview.listeners;

/**
 * Asked to run the sign-in or sign-out that a page requests; true when it was taken over.
 */
public interface OnNaverLoginRequestHandler {
    boolean onRequestLogin(String loginUrl, boolean hideBeforeLogin, boolean useInAppBrowser);

    boolean onRequestLogout(String logoutUrl);
}
