/*
 * Exposes the device manufacturer, model name and platform SDK level to page script, each read
 * from android.os.Build on every call with no caching or checks.
 */
package com.nhn.android.search.browser.bridge;

import android.os.Build;
import android.webkit.JavascriptInterface;

public class DeviceInfoBridge {

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getMenuFacturer() {
        return Build.MANUFACTURER;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getModel() {
        return Build.MODEL;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
