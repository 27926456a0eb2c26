/*
 * Prepares outgoing HTTP requests for HttpBaseSession. getRequestURL can rewrite the URL through
 * MACManager encryption. handleRequest then sets the User-Agent captured at construction on the
 * connection and, if enabled, adds the current login cookie. Both behaviours default to on and can
 * be switched off per instance with the two-flag constructor.
 */
package com.nhn.android.search.dao;

import android.text.TextUtils;

import com.naver.api.security.client.MACManager;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.UserAgent;

import java.net.URLConnection;

public class DefaultRequestHandler implements HttpBaseSession.RequestHandler {

    boolean encryptUrl = true;
    boolean attachCookie = true; // 사용자의 쿠키를 반복적으로 붙여서 보낸다.
    public String userAgent;

    public DefaultRequestHandler() {
        this.userAgent = UserAgent.get();
    }

    public DefaultRequestHandler(boolean encryptUrl, boolean attachCookie) {
        this();
        this.encryptUrl = encryptUrl;
        this.attachCookie = attachCookie;
    }

    @Override
    public String getRequestURL(String url) {
        if (encryptUrl) {
            // If encryption throws, the stack trace is printed and the original URL is returned
            // unchanged.
            try {
                url = MACManager.getEncryptUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void handleRequest(URLConnection conn, HttpBaseSession requestSession) {
        // 디폴트 유저에이전트 설치
        if (userAgent != null && userAgent.length() > 0)
            conn.setRequestProperty("User-Agent", userAgent);
        if (attachCookie) {
            // 요청시 함께 보내는 쿠키를 삽입한다.
            String cookie = LoginManager.getInstance().getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                conn.addRequestProperty("Cookie", cookie);
            }
        }
    }
}
