package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.recognition.conversation.NaverIButton;
import com.nhn.android.search.ui.recognition.conversation.NaverILayout;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class NaverIPlugin extends WebServicePlugin {

    private Context context;
    private IWebServicePlugin pluginListener;

    public NaverIPlugin() {
    }

    public NaverIPlugin(IWebServicePlugin pluginListener) {
        this.pluginListener = pluginListener;
    }

    @Override
    public int getPlugInCode() {
        return PLUGIN_NAVERI;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return false;
    }

    @Override
    public boolean processURL(WebView webView, String url, Object hostObject) {
        // Below Lollipop the request is still reported as handled, but nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        if (context == null) {
            context = webView.getContext();
        }
        try {
            Uri uri = Uri.parse(url);
            // A URL without a type parameter yields null here, and switching on a null String
            // throws; the catch below absorbs it. Any type other than turnon falls through with no
            // action.
            switch (uri.getQueryParameter("type")) {
                case "turnon":
                    if (!FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
                        FeatureLabManager.getInstance().setFeatureEnabled(context, "NAVERI", true);
                        // The UI changes run only if the feature reads as turned on after the
                        // enable call.
                        if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
                            NaverILayout view = (NaverILayout) ((Activity) context).findViewById(R.id.naver_i_anim_root);
                            if (view.getVisibility() != View.VISIBLE) {
                                view.setVisibility(View.VISIBLE);
                            }
                            view.enableRepositioning();
                            NaverIButton naverIButton = (NaverIButton) view.findViewById(R.id.naver_i_main);
                            // A zero delay shows the button's home state at once.
                            naverIButton.showHomeDelayed(0L);
                            AppPreferences.setValue(R.string.key_naveri_sleep_never, Boolean.FALSE);
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returns true on every path, including after a caught error.
        return true;
    }
}
