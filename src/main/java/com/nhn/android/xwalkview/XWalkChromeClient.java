package com.nhn.android.xwalkview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nhn.webkit.WebChromeClient;

import org.xwalk.core.XWalkView;

/**
 * The browser-chrome client of an XWalkWebView. The stand-in engine asks for no permission, file
 * or full-screen view, so there is nothing to answer.
 */
public class XWalkChromeClient implements WebChromeClient {

    private final XWalkView mView;
    private final Context mContext;

    public XWalkChromeClient(XWalkView view, Context context) {
        mView = view;
        mContext = context;
    }

    @Override
    public void invokeGeoCallBack(boolean allow) {
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initChooseListener(Fragment fragment) {
    }

    @Override
    public void onHideCustomView() {
    }
}
