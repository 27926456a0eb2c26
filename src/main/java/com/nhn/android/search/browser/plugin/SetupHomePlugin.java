package com.nhn.android.search.browser.plugin;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.common.MainNavigator.MenuAddCommand;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class SetupHomePlugin extends WebServicePlugin {

    boolean homeSetupDone = false;

    public SetupHomePlugin(IWebServicePlugin parent) {

        this.mParent = parent;
    }

    @Override
	public int getPlugInCode() {
		return 1008;
	}

    @Override
    public boolean isMatchedURL(String url) {


        if(ServiceUrls.isServiceAppUrl(url)) {
            homeSetupDone = true;
            return true;
        }
        else if (url.startsWith("naverapp://setuphome") ) {
            homeSetupDone = false;
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean processURL(WebView webView, String url, Object paramsMap) {

        if (!homeSetupDone) {
            MainNavigator.goToMainWithMenu(mParent.getParentActivity(), new MenuAddCommand(url));
            return true;
        }
        else {
            return BrowserLauncher.handleAppScheme(mParent.getParentActivity(), url);
        }
    }
}
