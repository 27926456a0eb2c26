package com.nhn.android.search.browser;

import android.app.Activity;

import com.nhn.android.search.R;

/**
 * Shares a web address: the link goes out as plain text, after the optional lead text and source,
 * through the app chooser of ShareHelper.
 */
public class UrlShareHelper {

    public static void shareUrl(Activity context, String preText, String url, String source, boolean isExcludeSecondry) {
        ShareHelper.shareText(context, preText, url.trim(), source,
                context.getResources().getString(R.string.title_share_app_chooser), isExcludeSecondry);
    }
}
