/*
 * Holds process-wide static state for the web view layer: which engine is active (Android's
 * built-in WebView or the XWalk-based one), a numeric loading state, incognito and cookie flags, a
 * contents visibility value and a custom font path. Callers write this state through the setters
 * and read it through the query methods. Nothing here enforces an order of calls. The engine's
 * type code is also used by WebEngineDataManager as an index into its per-engine path arrays.
 */
package com.nhn.webkit;

import android.os.Build;

import org.xwalk.core.XWalkPreferences;

public class WebEngine {
   
    //define for supported package.
    public static String NAVER_WEBENGINE_PKGNAME = "com.nhn.android.naverwebengine";
    public static int NAVER_WEBENGINE_PKGVERSION = 201;
    /**
     * Values passed to setState; isLoaingState and isReadyState compare mState against them.
     */
    public static final int STATE_ERROR=-2;
    public static final int STATE_UNKNOWN=-1;
    public static final int STATE_UNPACKING=2;
    public static final int STATE_READY=1;
    public static final int STATE_READY_ANROID=4;
    public static final int STATE_LOADING=3;
    /**
     * The type codes 0 and 1 index WebEngineDataManager.COOKIE_PATH and LSTORAGE_PATH, and
     * (code+1)%2 picks the other engine, so that arithmetic relies on there being exactly these
     * two codes.
     */
    public static enum WEBVIEW_TYPE {
        ANDROID_WEBVIEW(0),
        NAVER_WEBVIEW(1);
        
        int typeCode = 0;
        WEBVIEW_TYPE(int code)
        {
            typeCode = code;
        }
        int getTypeCode(){
            return typeCode;
        }
    }
    /**
     * Starts as the Android engine, which isReadyState treats as ready regardless of mState.
     */
    public static WEBVIEW_TYPE mEngineType =WEBVIEW_TYPE.ANDROID_WEBVIEW;
    static boolean mXWalkCookieValid = false;
    public static boolean mIncognitoMode = false;
    static int  mState= STATE_UNKNOWN;
    public static boolean isUpdated=false;
    public static final int HIDE_CONTENTS = 0;
    public static final int SHOW_CONTENTS = 1;
    static int mContentsState = SHOW_CONTENTS;
    public static String mCustomFontPath = null;
    public static boolean mCustomFontLoaded = false;

    public static boolean isCustomFontLoaded() {
        return mCustomFontLoaded;
    }

    public static boolean isUpdated() {
        return isUpdated;
    }

    public static int getEngineType() {
        return mEngineType.getTypeCode();
    }

    public static void setEngine(WEBVIEW_TYPE newEngine) {
        mEngineType = newEngine;
    }



    public static boolean isXWalkCookieActive() {
        return mXWalkCookieValid;
    }

    public static boolean getIncognitoMode() {
        return mIncognitoMode;
    }

    public static void setXWalkCookieStatus(boolean valid) {
        mXWalkCookieValid = valid;
    }

    public static void setIncognitoMode(boolean active) {
        mIncognitoMode = active;
    }

    /**
     * Records whether web contents are shown while the screen orientation changes.
     */
    public static void setOrientationChange(int contentsState) {
        mContentsState = contentsState;
    }

    public static void setState(int state){
        mState = state;
    }

    /**
     * Unpacking counts as loading: both STATE_LOADING (3) and STATE_UNPACKING (2) return true.
     */
    public static boolean isLoaingState(){
        if(mState == STATE_LOADING|| mState==STATE_UNPACKING) return true;
        else return false;
    }

    /**
     * Any engine type other than ANDROID_WEBVIEW counts here.
     */
    public static boolean isNaverWebView() {
        //when not using the Android web view.
        if(mEngineType != WEBVIEW_TYPE.ANDROID_WEBVIEW) return  true;
        else return false;
    }

    /**
     * With the Android engine this is true even while mState is STATE_LOADING; otherwise only
     * STATE_READY (1) qualifies.
     */
    public static boolean isReadyState() {
        // return ready flag.
        if(mEngineType == WEBVIEW_TYPE.ANDROID_WEBVIEW|| mState == STATE_READY) return true;
        else return false;
    }

    public static boolean isUnpackState() {
        if(mState == STATE_UNPACKING) return true;
        else return false;
    }

    public static void setFontPath(String fontPath) {
        //update new custom font.
        mCustomFontPath = fontPath;
    }

    public static String getFontPath() {
        //return current font path.
        return mCustomFontPath;
    }

    /**
     * Routes to XWalk preferences for the non-Android engine. On the Android engine below KitKat
     * (API 19) nothing happens, because WebView.setWebContentsDebuggingEnabled exists only from
     * API 19.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        //Toggle whether remote debugging should be enabled for WebViews.
        if(WebEngine.isNaverWebView()) {
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,enabled);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
