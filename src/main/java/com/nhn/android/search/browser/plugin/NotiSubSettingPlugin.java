package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.log.Logger;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

/**
 * naverapp://notisubsetting?url=... 스키마를 받아 해당 url 을 MiniWebBrowser 로 연다.
 */
public class NotiSubSettingPlugin extends WebServicePlugin {
	
    private static String subSettingPath = "notisubsetting";
    private static String appScheme = "naverapp";    
    public IWebServicePlugin listener = null;
   
    public NotiSubSettingPlugin(IWebServicePlugin listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean isMatchedURL(String url) {
        if (url != null) {
            // Prefix match only; the url query parameter follows the path.
            if (url.startsWith(appScheme + "://" + subSettingPath) == true) {
                return true;
            }
        }          
        return false;
    }

    @Override
    public boolean processURL(WebView webView, String url, Object hostObject) {
        try {
        	Uri uri = Uri.parse(url);
        	if (uri == null) {
        		return false;
        	}
        	
			Context context = webView.getContext();
			String inUrl = uri.getQueryParameter("url");
			
			// When the url parameter fails isValidUrl, the scheme is still consumed and true is
			// returned.
			if (isValidUrl(inUrl)) {
				Intent notiSubSettingActivity = new Intent(context, MiniWebBrowser.class);
				notiSubSettingActivity.putExtra("appID", "search");
				// The target page travels as the intent's data URI, not as an extra.
				notiSubSettingActivity.setData(Uri.parse(inUrl));
				((Activity) context).startActivityForResult(notiSubSettingActivity, 7);
			}
			
			return true;
		} catch (Exception e) {
			// Exceptions, including a context that is not an Activity, are logged and give false.
			Logger.printStackTrace(e);
		}
        return false;
    }
}
