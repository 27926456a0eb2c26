/*
 * Claims each URL that UriActionRunner.isLoadableUriByWebView rejects and opens it in an outside
 * app through UriActionRunner. processURL returns true once the URL is handled; an exception is
 * logged and returns the flag as it stood.
 */
package com.nhn.android.inappwebview.plugins;

import android.app.Activity;

import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.Logger;
import com.nhn.webkit.UrlHelper;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class DefaultUriPlugIn extends WebServicePlugin
{
	public IWebServicePlugin mIWebServicePlugin = null;
	public DefaultUriPlugIn(IWebServicePlugin iWebServicePlugin)
	{
		mIWebServicePlugin = iWebServicePlugin;
	}
	

	@Override
	public int getPlugInCode()
	{
		return 1001;
	}

	@Override
	public boolean isMatchedURL(String url)
	{
		if (UriActionRunner.isLoadableUriByWebView(url) == false)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean processURL(WebView v, String url, Object arg)
	{
		boolean bMatched = false;
		Activity activity = mIWebServicePlugin.getParentActivity();
		
		try
		{
			bMatched = UriActionRunner.launchByDefaultUri(activity, url);
			// This branch runs only after the scheme table failed. A phone link on a device
			// without telephony gets the error dialog instead of a generic launch; if
			// mDialogManager is null it gets neither, and false is returned.
			if (bMatched == false && 
					UriActionRunner.supportsTelephony(activity)==false &&
							UrlHelper.isPhoneRelatedUrl(url))
			{
				if (mDialogManager != null) {
					DialogManager.createTelephonyError(activity).show();
					bMatched = true;
				}
			}
			else if (!bMatched)
			{
				UriActionRunner.launchByUnknowUri(activity, url);
				bMatched = true;
			}
		}
		catch(Exception e)
		{
		    Logger.printStackTrace(e);
		}

		return bMatched;
	}
}
