/*
 * Connects page script to the in-app browser host. A page can report its Open Graph text, link and
 * image to a registered listener, ask for fullscreen, and read an app setting by numeric code. The
 * host sets the listeners as plain fields, and while none is set the matching calls do nothing.
 */
package com.nhn.android.search.browser.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.menu.toolbar.OnWebToolbarHideListener;
import com.nhn.android.search.browser.menu.toolbar.ToolbarFlags;
import com.nhn.android.search.preference.AppPreferences;

public class InAppBrowserBridge {

    Context context = null;
    OnWebToolbarHideListener hideListener = null;

    public void setContext(Context context) {
        this.context = context;
    }

    OgTagListener ogTagListener = null;

    public void setOgTagListener(OgTagListener listener) {
        ogTagListener = listener;
    }

    public interface OgTagListener {
        void onOgTag(String text, String link, String imageUrl);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void notifyOGTag(String text, String link, String imageUrl) {
        if (ogTagListener != null) {
            ogTagListener.onOgTag(text, link, imageUrl);
        }
    }

    int savedState = -1;
    int savedFlags = -1;

    public void setHideListener(OnWebToolbarHideListener _hideListener) {
        hideListener = _hideListener;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setFullscreen() {
        Logger.d("InAppBrowserJavaScriptInterface", "setFullscreen");

        if (hideListener != null) {
            // Header and toolbar are passed together as one bit mask before the toolbar is hidden.
            hideListener.setHeaderOffset(ToolbarFlags.HEADER | ToolbarFlags.TOOLBAR);
            hideListener.setToolbarVisible(false);
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getAppSetting(int type) {

        Object ret = "";

        switch (type) {
            // Only code 1001 is recognised, returning the theme URL preference; every other code
            // gives an empty string.
            case 1001:
                ret = AppPreferences.getValue(R.string.prefThemeUrl);
                break;
            default:
                ret = "";
        }

        // If the preference lookup yields null, String.valueOf turns it into the text "null"
        // rather than an empty string.
        return String.valueOf(ret);
    }
}
