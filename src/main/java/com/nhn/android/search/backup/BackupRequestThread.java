/*
 * Performs one HTTP GET or POST inside run() and reports the outcome to an ApiCallback. Success
 * calls onSuccess with the status code and the body text. Any throwable calls onError with the
 * last known status code. Before connecting, the URL passes through MACManager.getEncryptUrl. The
 * login cookie is attached on request, and the User-Agent is built according to the active web
 * engine type.
 */
package com.nhn.android.search.backup;

import android.text.TextUtils;

import com.naver.api.security.client.MACManager;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.SearchApplication;
import com.nhn.webkit.WebEngine;
import com.nhn.android.inappwebview.InAppWebViewSettings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BackupRequestThread extends Thread {
    UserDataBackupManager.ApiCallback callback;
    String url, param;
    int apiMethod;
    boolean requireLoginCookie;

    BackupRequestThread(int apiMethod, boolean requireLoginCookie, String url, UserDataBackupManager.ApiCallback callback) {
        this.apiMethod = apiMethod;
        this.requireLoginCookie = requireLoginCookie;
        this.url = url;
        this.callback = callback;
    }

    // 1: POST, 0: GET
    private String getHttpMethod(){
        // Any value other than 1 or 0 yields an empty method name, which setRequestMethod rejects,
        // so the request ends in onError with code 0.
        if (apiMethod == 1) {
            return "POST";
        } else if (apiMethod == 0) {
            return "GET";
        }
        return "";
    }



    @Override
    public void run() {
        int responseCode = 0;
        OutputStream os = null;
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            Logger.d("UserDataBackupManager", "url=" + url + " ,param=" + param + ", httpMethod ="+getHttpMethod());
            conn = (HttpURLConnection) new URL(MACManager.getEncryptUrl(url)).openConnection();




            // Only POST enables output and declares a JSON content type.
            if (this.apiMethod == 1) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
            }
            // Both connecting and reading are limited to ten seconds; a timeout ends up in the
            // catch block below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(getHttpMethod());
            // The cookie is sent only when the caller asked for it and the user is also logged in.
            if(LoginManager.getInstance().isLoggedIn() && requireLoginCookie) {
                Logger.d("UserDataBackupManager","로그인쿠키헤더추가");
                conn.setRequestProperty("Cookie",LoginManager.getInstance().getCookie());
            }else{
                Logger.d("UserDataBackupManager","로그인쿠키헤더추가안함. isrequiredLoginCookie="+requireLoginCookie+", 로그인여부="+LoginManager.getInstance().isLoggedIn());
            }
            if (WebEngine.mEngineType == WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW) {
                conn.setRequestProperty("User-Agent", InAppWebViewSettings.getNaverUserAgentKey(SearchApplication.getAppContext(), "search", true, null));
            } else {
                conn.setRequestProperty("User-Agent", InAppWebViewSettings.getNaverUserAgentKey(SearchApplication.getAppContext(), "search", false, null));
            }


            // A body is written only when param is non-empty, encoded as UTF-8.
            if (!TextUtils.isEmpty(param)) {
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(param.getBytes("UTF-8"));
                os.flush();
            }
            responseCode = conn.getResponseCode();
            byte[] responseBytes = null;
            // Only a 200 response has its body read. Any other code still reaches onSuccess with a
            // null body, so callbacks must check the code.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 정상 호출
                input = conn.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int n = input.read(buffer);
                while (n != -1) {
                    output.write(buffer, 0, n);
                    n = input.read(buffer);
                }
                output.flush();
                responseBytes = output.toByteArray();
            }
            // An empty 200 body also becomes null, matching the non-200 case. Bytes are decoded
            // with the platform default charset.
            final String s = responseBytes != null && responseBytes.length > 0 ? new String(responseBytes) : null;

            if (this.callback != null) {
                this.callback.onSuccess(responseCode, s);
            }

        } catch (Throwable e) {
            Logger.e("UserDataBackupManager", e.getMessage(), e);
            if (this.callback != null) {
                // responseCode is still 0 if the failure happened before the status line was read,
                // for example a connect timeout.
                this.callback.onError(responseCode, e);
            }
        } finally {
            // Each close has its own guard, so a failure in one still lets the other close and the
            // disconnect run.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable ignore) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Throwable ignore) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
