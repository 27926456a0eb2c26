/*
 * Lets page script recolour the status bar and restore the default colour chosen when the bridge
 * was built. Both calls do nothing below Lollipop, where the window has no status bar colour
 * setter, or when no handler was given; otherwise the change is posted to that handler.
 */
package com.nhn.android.search.browser.bridge;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;

public class StatusBarBridge {

    private Window window;
    private Handler handler;
    private int color;

    public StatusBarBridge(Activity activity, Handler handler) {
        this.window = activity.getWindow();
        this.handler = handler;
        Resources resources = activity.getResources();
        // The default is light_black when the SECRET feature-lab flag is on and deep_black
        // otherwise. It is read once here, so later flag changes do not affect cancel.
        this.color = resources.getColor(
                        FeatureLabManager.getInstance().isTurnedOn("SECRET")
                                ? R.color.light_black
                                : R.color.deep_black
        );
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void paint(final String param) {

        if (!DeviceUtils.isLollipopOrLater()) {
            return;
        }

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Accepts the forms Color.parseColor knows, such as "#RRGGBB", "#AARRGGBB" or
                    // a colour name; anything else, null included, throws and is ignored.
                    int color = Color.parseColor(param);
                    window.setStatusBarColor(color);
                } catch (Exception ex) {
                    // 잘못된 색상 값은 무시
                }
            }
        });

    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void cancel() {

        if (!DeviceUtils.isLollipopOrLater()) {
            return;
        }

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    window.setStatusBarColor(color);
                } catch (Exception ex) {
                    // 상태바 색상 복원 실패는 무시
                }
            }
        });


    }
}
