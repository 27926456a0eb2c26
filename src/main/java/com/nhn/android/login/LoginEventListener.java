package com.nhn.android.login;

/**
 * i is LoginManager.EVENT_LOGIN, EVENT_LOGOUT or EVENT_LOGIN_START. str is "success" or "fail".
 */
public interface LoginEventListener {
    void onLoginEvent(int i, String str);
}
