/*
 * Base class for URL, scheme and MIME type hooks in the web view. A subclass reports its filter
 * category and plugin code, says whether it matches a URL, scheme or MIME type, and handles the
 * match through execute or processURL. It can also receive activity results through
 * fireActivityResult. The defaults here match nothing and handle nothing. A static set lists the
 * codes that need a JavaScript callback name, and getCallBackFn builds that name only for them.
 */
package com.nhn.webkit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nhn.android.inappwebview.ui.DialogManager;

import java.util.HashSet;

public class WebServicePlugin {
    /**
     * Lets a plugin reach its hosting Activity and start an activity for result tagged with a
     * bridge code.
     */
    public interface IWebServicePlugin {
        Activity getParentActivity();
        void startActivityForResultOnFr(Intent intent, int bridgecode);
    }

    /**
     * Defines category type definition.
     */
    public static final int CATEGORY_URL_FILTER = 0;
    public static final int CATEGORY_SCHEME_FILTER = 1;
    public static final int CATEGORY_MIME_TYPE_FILTER = 2;
    /**
     * getPlugInCode's default, meaning the plugin claims no code.
     */
    public static final int PLUGIN_NOT_MATCHED = -1;

    public static final int PLUGIN_ANDROID_MARKET = 1001;
    public static final int PLUGIN_CUSTOM_URI = 1002;
    public static final int PLUGIN_NAVER_CODE_CONTACT = 1003;
    public static final int PLUGIN_NAVER_CODE_MAP = 1004;
    public static final int PLUGIN_SEARCH_KEYWORD = 1005;
    public static final int PLUGIN_APP_DOWNLOADER = 1006;
    public static final int PLUGIN_IGNORE_CASE = 1007;
    public static final int PLUGIN_NAVER_HOME = 1008;
    public static final int PLUGIN_NAVER_REDIRECT = 1009;
    public static final int PLUGIN_TOOLBAR_FIX = 1010;
    public static final int PLUGIN_NAVER_ME = 1011;
    public static final int PLUGIN_SE_WINDOW = 1012;
    public static final int PLUGIN_LOGOUT_URL = 1013;
    public static final int PLUGIN_FAVORITE_SITE = 1014;
    public static final int PLUGIN_PICK_CONTACT = 1015;
    public static final int PLUGIN_MOVIE_PLAY = 1016;
    public static final int PLUGIN_SETUP_URI = 1017;
    public static final int PLUGIN_PICK_PHONENUMS = 1018;
    public static final int PLUGIN_NAVER_COOKIE_CHANGE = 1019;

    /**
     * PLUGIN_NAVERI and PLUGIN_CHECK_NETWORK share 1020, so adding PLUGIN_NAVERI to
     * mNeedCallbackFn also makes getCallBackFn accept PLUGIN_CHECK_NETWORK.
     */
    public static final int PLUGIN_NAVERI = 1020;
    public static final int PLUGIN_CHECK_NETWORK = 1020;
    public static final int PLUGIN_CHECK_INSTALL = 1021;
    public static final int PLUGIN_CHECK_INSTALLED = 1022;
    public static final int PLUGIN_NPY = 1023;

    public static final int PLUGIN_MY_PANEL = 1024;
    public static final int PLUGIN_CASHBEE = 1025;
    public static final int PLUGIN_SHOW_SCROLL_BANNER = 1026;
    public static final int PLUGIN_VOICE_COMMENT = 1027;

    public static final String PLUGIN_DEFAULT_CALLBACKFN = "responseCallback";
    public static final String PLUGIN_NPAY_HOST = "checkout.portal.example";
    /**
     * Filled once at class load by the static block below with codes 1020, 1021, 1022, 1023 and
     * 1015.
     */
    private static HashSet<Integer> mNeedCallbackFn = new HashSet<Integer>();

    static {
        mNeedCallbackFn.add(PLUGIN_NAVERI);
        mNeedCallbackFn.add(PLUGIN_CHECK_INSTALL);
        mNeedCallbackFn.add(PLUGIN_CHECK_INSTALLED);
        mNeedCallbackFn.add(PLUGIN_NPY);
        mNeedCallbackFn.add(PLUGIN_PICK_CONTACT);
    }
    /**
     * mParent is a corresponding caller object.
     */
    protected IWebServicePlugin mParent = null;
    /**
     * Static, so one DialogManager is shared by every plugin instance; it is null until assigned.
     */
    public static DialogManager mDialogManager =null;
    
    protected WebServicePlugin() {
    }

    public int getPlugInType() {
        // plugin categoary filter type
        return CATEGORY_URL_FILTER;
    }

    /**
     * getPlugInCode
     * @return plugin code.
     */
    public int getPlugInCode() {
        return PLUGIN_NOT_MATCHED;
    }
    
    /**
     * Compares plugIn with id shifted right by three bits. For example, isMatch(1001, 8010) is
     * true because 8010 >> 3 is 1001, and ids 8008 through 8015 all match 1001.
     */
    public static boolean isMatch(int plugIn, int id) {
        if( plugIn == (id>>3)) {
            return true;
        }
        return false;
    }



    /**
     * isMatchedURL. checking whether hooking passed url. 
     * @return if hooking true, otherwise override.
     */
    public boolean isMatchedURL(String url) {
        return false;
    }
    
    /**
     * isMatchedScheme. checking whether hooking passed scheme. 
     * @return if hooking true, otherwise override.
     */
    public boolean isMatchedScheme(String scheme) {
        return false;
    }
    
    /**
     * isMatchedMIMEType. checking whether hooking passed MIME. 
     * @return if hooking true, otherwise override.
     */
    public boolean isMatchedMIMEType(String mimeType) {
        return false;
    }

    /**
     * execute plugin.
     * @param param plugin param.
     */
    public void execute(WebView webview, String url, Object param) {

    }

    /**
     * processURL plugin execute.
     * @param param plugin param.
     */
    public boolean processURL(WebView mWebView, String url, Object param) {
        return false;
    }
    /**
     * if skip return false
     * bindActivityResult bridge from parent.
     */

    public boolean fireActivityResult(WebView mWebView, int requestCode, int resultCode, Intent data){
        return false;
    }
    public void finish() {
        //destroy
    }

    /**
     * CallBackFn matched with plugin-id.
     * @param pluginId plugin id.
     * @param pluginName callback function name.
     * @return callback fn.
     */
    public String getCallBackFn(int pluginId, String pluginName) throws Exception {
        // For example, getCallBackFn(1023, "pay") returns "naverapp_pay_response", while code 1001
        // throws an Exception with "Scheme is not found".
        if(mNeedCallbackFn != null && mNeedCallbackFn.contains(pluginId) == true) {
            return "naverapp_"+pluginName+"_response";
        }
        throw new Exception("Scheme is not found");
    }
    /**
     * Builds the same name as getCallBackFn but skips the code check, so it never throws.
     */
    public String getNPYCallBackFn(String pluginName) {
            return "naverapp_"+pluginName+"_response";
    }
    public boolean isValidUrl(String url){
        if(TextUtils.isEmpty(url) == false && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
            return true;
        }
        return false;
    }
}
