package com.nhn.android.login;

/**
 * event is LoginManager.EVENT_LOGIN, EVENT_LOGOUT or EVENT_LOGIN_START. result is "success" or "fail".
 */
public interface LoginEventListener {
    void onLoginEvent(int event, String result);
}
