package com.nhn.android.xwalkview;

import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebViewClient;

import org.xwalk.core.XWalkView;

/**
 * The page client of an XWalkWebView; holds its view and the service plugin it is given.
 */
public class XWalkWebViewClient implements WebViewClient {

    private XWalkView mView;
    private Object mOwner;
    private WebServicePlugin.IWebServicePlugin mServicePlugin;

    public XWalkWebViewClient(XWalkView view, Object owner) {
        mView = view;
        mOwner = owner;
    }

    public void init(WebServicePlugin.IWebServicePlugin servicePlugin) {
        mServicePlugin = servicePlugin;
    }

    @Override
    public void finish() {
        mServicePlugin = null;
        mView = null;
        mOwner = null;
    }
}
