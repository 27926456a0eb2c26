// Stand-in for the portal's location-agreement client library (outside code, not served; its
// consent server is tied to sign-in). Nothing is reachable from here, so every request answers
// onLocationAgreeError on the main thread, and no agreement or token is ever held.
package com.nhn.android.naver.location_agree;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class NaverCPLocationAgree {

    public enum NAVER_CP_LOCATION_AGREE_REQUEST_TYPE {
        GET_LOCATION_AGREE,
        GET_TOKEN_LOCATION_AGREE
    }

    public interface LocationAgreeListener {
        void onLocationAgreeResult(NAVER_CP_LOCATION_AGREE_REQUEST_TYPE requestType);

        void onLocationAgreeError(NAVER_CP_LOCATION_AGREE_REQUEST_TYPE requestType);
    }

    public interface NACPLAHandler {
        void onNACPLAFinished(boolean noticeOnly, NAVER_CP_LOCATION_AGREE_REQUEST_TYPE type, JSONObject response);
    }

    private static NaverCPLocationAgree instance;

    private LocationAgreeListener listener;
    private String serviceCode;

    public static synchronized NaverCPLocationAgree getInstance() {
        if (instance == null) {
            instance = new NaverCPLocationAgree();
        }
        return instance;
    }

    public void setListener(LocationAgreeListener listener) {
        this.listener = listener;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void requestLocationAgree(String userId, String cookieOrAuthCode) {
        answerError(NAVER_CP_LOCATION_AGREE_REQUEST_TYPE.GET_LOCATION_AGREE);
    }

    public void requestAgreeToken(String userId, String cookie) {
        answerError(NAVER_CP_LOCATION_AGREE_REQUEST_TYPE.GET_TOKEN_LOCATION_AGREE);
    }

    /** No agreement was ever fetched. */
    public NaverCPLocationAgreeConnection.LOCATION_AGREE_RESULT getLocationAgreeResult() {
        return NaverCPLocationAgreeConnection.LOCATION_AGREE_RESULT.LOCATION_AGREE_RESULT_AGREE_NO;
    }

    public String getToken() {
        return null;
    }

    private void answerError(final NAVER_CP_LOCATION_AGREE_REQUEST_TYPE type) {
        final LocationAgreeListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLocationAgreeError(type);
            }
        });
    }
}
