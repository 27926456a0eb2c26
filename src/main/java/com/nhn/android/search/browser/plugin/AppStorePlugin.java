package com.nhn.android.search.browser.plugin;

import java.util.Map;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.browser.BrowserUtils;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class AppStorePlugin extends WebServicePlugin {

    /**
     * Built once when the class loads, from the "appstore-api" config value. Both the match test
     * (with "http:" stripped) and the rebuilt address start from it.
     */
    private static String appStoreDetailUrl = String.format("http://%s/appstore/web/detail.nhn", ConfigManager.getInstance().getString("appstore-api", "m.nstore.portal.example"));

    /**
     * Keeps the first URL seen on the delay path, because it is only assigned while still empty.
     */
    String lastUrl = null;

    /**
     * The parent argument is not kept by this plugin.
     */
    @SuppressWarnings("unused")
    public AppStorePlugin(IWebServicePlugin parent) {
    }

    @Override
    public boolean isMatchedURL(String url) {
        return true; //url 에대한 조건이 없다...
    }

    @Override
    public boolean processURL(final WebView view, final String url, Object arg) {
        // Without a backing view there is nothing to post the check to, so the URL is reported as
        // not handled.
        if(view == null || view.getThis() == null) return false;

        // Everything below runs inside the posted runnable, so view.getUrl() is read 100 ms after
        // processURL returns. processURL itself returns true at once, whatever the check later
        // finds.
        view.getThis().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(url == null || url.contains("139.appcfa.com") ) return;
                // Dropping "http:" leaves "//host/appstore/web/detail.nhn", so the contains test
                // below matches both the http and https forms of the detail page.
                String detache = appStoreDetailUrl.replace("http:", "");

                if(isDelayRequired() && !url.contains("www.")) {
                    // For a URL starting with "kt.memberone", the view's current URL is stored
                    // instead of the URL itself.
                    if(TextUtils.isEmpty(lastUrl) && url.startsWith("kt.memberone")){
                        lastUrl = view.getUrl();
                    } else if(TextUtils.isEmpty(lastUrl)){
                        lastUrl = url;
                    }
                    return;
                }
                boolean isMatchedDetail = false;
                String invadeUrl = "";
                // With the engine's own view, any URL other than intent: leaves invadeUrl empty,
                // so it cannot match below.
                if(WebEngine.isNaverWebView()){
                    if(url.startsWith("intent:")){
                        invadeUrl = url;
                    }

                } else {
                    invadeUrl = view.getUrl();
                }
                isMatchedDetail = invadeUrl != null && invadeUrl.contains(detache);

                if(isMatchedDetail){

                    Logger.i("commonissue","appstoreplugin ISMATCHED = "+isMatchedDetail);

                    // Keys are the names used in the rebuilt query. Values start as the markers to
                    // search for and are overwritten in place with the extracted ids. Overwriting
                    // the value of an existing key leaves the key set unchanged, so the iteration
                    // below stays valid.
                    HashMap<String,String> paramsMap = new HashMap<String,String>();
                    paramsMap.put("onelinkId","onelink_id=");
                    paramsMap.put("channelId","channel_id=");

                    Uri uri = Uri.parse(invadeUrl);
                    if(uri == null) return;

                    Iterator<String> iterator = paramsMap.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        String value = paramsMap.get(key);
                        String param = extractQueryParam(uri, value);
                        paramsMap.put(key, param);
                    }
                    Logger.i("commonissue", "paramsMap= "+ paramsMap);

                    // An empty result means neither id was found, so nothing is loaded.
                    String visitPage = AppStoreInterfaceAdapter.makeDetailQueryParams(paramsMap);
                    if(TextUtils.isEmpty(visitPage))
                        return;
                    // Loads the rebuilt address into the same view that triggered the check.
                    BrowserUtils.loadUrlMainThread(view, visitPage);
                }
            }

            // Returns the value after the key, up to the next '&'. Example: the query
            // "onelink_id=7&channel_id=3" gives onelinkId "7" and channelId "3".
            private String extractQueryParam(Uri uri, String param) {
                String modifiedParam = "";
                if(param == null) return modifiedParam;

                String uriQuery = uri.getQuery();
                if(uriQuery != null && uriQuery.contains(param)){
                    int index = uriQuery.indexOf(param);
                    int paramLength = param.length();
                    modifiedParam = uriQuery.substring(index + paramLength);
                    int end = modifiedParam.indexOf('&');
                    if(end >= 0) modifiedParam = modifiedParam.substring(0, end);
                }
                return  modifiedParam;
            }
        }, 100);


        return  true;
    }

    /**
     * True only when SystemInfo.isFixInKK() holds and WebEngine.isNaverWebView() is false.
     */
    public static boolean isDelayRequired(){
        return SystemInfo.isFixInKK() && !WebEngine.isNaverWebView();
    }

    /**
     * Builds the store detail page address that carries the one-link and channel ids; "" when the
     * page gave neither.
     */
    static class AppStoreInterfaceAdapter {
        static String makeDetailQueryParams(Map<String, String> params) {
            String onelinkId = params.get("onelinkId");
            String channelId = params.get("channelId");
            if (TextUtils.isEmpty(onelinkId) && TextUtils.isEmpty(channelId)) {
                return "";
            }
            // Example: onelinkId "7" and channelId "3" give the base address with
            // "?onelinkId=7&channelId=3" appended. An empty id is simply left out.
            Uri.Builder builder = Uri.parse(appStoreDetailUrl).buildUpon();
            if (!TextUtils.isEmpty(onelinkId)) {
                builder.appendQueryParameter("onelinkId", onelinkId);
            }
            if (!TextUtils.isEmpty(channelId)) {
                builder.appendQueryParameter("channelId", channelId);
            }
            return builder.build().toString();
        }
    }
}
