package com.nhn.android.search.browser.plugin;

import android.net.Uri;

import com.nhn.android.log.Logger;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class ProfileUpdatePlugin extends WebServicePlugin {

    // naverapp://profile?needUpdate=YES
    private static String schemeName = "naverapp";
    private static String profileHost = "profile";
    private static String needUpdateParam = "needUpdate";

    public ProfileUpdatePlugin(IWebServicePlugin parent) {
        mParent = parent;
    }

    @Override
    public boolean isMatchedURL(String url) {
        if (url != null && url.startsWith(schemeName+"://"+profileHost)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean processURL(WebView view, String url, Object arg) {

        try {
            Uri uri = Uri.parse(url);
            String bParam = uri.getQueryParameter(needUpdateParam);

            // Any other value, or no parameter at all, leaves the profile alone but still returns
            // true.
            if("YES".equalsIgnoreCase(bParam)) {
                //프로필 api 재조회함
                ProfileInfoConnector.getInstance(view.getContext()).setRetrieved(false);
                // setRetrieved(false) is called before load, and both calls use the instance from
                // getInstance for the view's context.
                ProfileInfoConnector.getInstance(view.getContext()).load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_ELSE);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // False only when parsing or the connector throws, for example on a null view.
            return false;
        }

        return true;

    }
}
