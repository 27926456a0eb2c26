package com.nhn.webkit;

import android.content.Context;
import android.os.Build;

/**
 * Device facts the web layer needs.
 */
public class SystemInfoWeb {

    /**
     * Whether the platform web view draws an embedded title bar, which only the old WebViewClassic
     * did (before Jelly Bean MR2).
     */
    public static boolean hasWebViewTitleBar() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
