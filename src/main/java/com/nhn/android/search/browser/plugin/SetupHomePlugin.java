package com.nhn.android.search.browser.plugin;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.common.MainNavigator.MenuAddCommand;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class SetupHomePlugin extends WebServicePlugin {

    boolean serviceAppUrl = false;

    public SetupHomePlugin(IWebServicePlugin parent) {

        this.mParent = parent;
    }

    @Override
	public int getPlugInCode() {
		return PLUGIN_NAVER_HOME;
	}

    @Override
    public boolean isMatchedURL(String url) {


        // Service-app URLs are tested first, so a URL that both tests would accept is treated as a
        // service-app URL.
        if(ServiceUrls.isServiceAppUrl(url)) {
            serviceAppUrl = true;
            return true;
        }
        else if (url.startsWith("naverapp://setuphome") ) {
            serviceAppUrl = false;
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean processURL(WebView webView, String url, Object paramsMap) {

        // Setup-home links open the main screen with a MenuAddCommand that carries the whole URL;
        // service-app URLs go to BrowserLauncher, and its result is returned.
        if (!serviceAppUrl) {
            MainNavigator.goToMainWithMenu(mParent.getParentActivity(), new MenuAddCommand(url));
            return true;
        }
        else {
            return BrowserLauncher.handleAppScheme(mParent.getParentActivity(), url);
        }
    }
}
