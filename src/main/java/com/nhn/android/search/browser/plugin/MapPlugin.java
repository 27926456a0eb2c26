/*
 * Turns a map code URL into a map page and loads it in the same WebView. buildMapUrl reads
 * latitude, longitude and level, and processURL shows a not-found dialog when any of them is
 * missing or unparsable.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.Dialog;

import com.nhn.android.search.R;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.webkit.UrlHelper;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import java.net.URLEncoder;

public class MapPlugin extends WebServicePlugin {

	private IWebServicePlugin parentPlugin = null;

	public MapPlugin(IWebServicePlugin parent) {
        parentPlugin = parent;
	}

    @Override
    public int getPlugInCode() {
        return PLUGIN_NAVER_CODE_MAP;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return UrlHelper.isNaverCodeMap(url);
    }

	/**
	 * A missing parameter or non-numeric text throws from the parse calls, and the exception
	 * reaches the catch in processURL.
	 */
	private String buildMapUrl( String urlStr  ) {
		
		String strLatitude = UrlHelper.findParameterValue(urlStr, "latitude");
		String strLongitude = UrlHelper.findParameterValue(urlStr, "longitude");
        double latitude = Double.parseDouble(strLatitude);
        double longitude = Double.parseDouble(strLongitude);
		int level = Integer.parseInt(UrlHelper.findParameterValue(urlStr,"level"));
        String theUrl;

        // isInKorea takes longitude first. Inside the region, the original coordinate strings are
        // URL-encoded into the domestic viewer together with the zoom level.
        if (LocationUtils.isInKorea(longitude, latitude)) {
            theUrl = String.format("http://m.map.naver.com/viewer/map.nhn?lat=%s&lng=%s&dlevel=%s", URLEncoder.encode(strLatitude), URLEncoder.encode(strLongitude), level);
        } else {
            // Outside the region, the parsed doubles are written back with %s (37.5 stays 37.5)
            // and level is not used.
            theUrl = String.format("http://maps.google.com/maps?f=q&q=(%s,%s)", latitude, longitude);
        }

        return theUrl;
	}

    @Override
    public boolean processURL( WebView webView, String url, Object extraData ) {
    	
		// Fetched before the try so the error dialog can use it.
		Activity activity = parentPlugin.getParentActivity();
		try {
			webView.loadUrl(buildMapUrl(url));
        } catch (Throwable t) {
        	Dialog dialog = AlertDialogFactory.create(activity, android.R.drawable.ic_dialog_info, activity.getString(R.string.naver_code), activity.getString(R.string.naver_code_notfound), null);
        	dialog.show();       	
        } 

        return true;
	}

}
