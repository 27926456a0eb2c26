package com.nhn.android.search.browser;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Shares the page shown in the browser: its title, and its description when asked for and known,
 * lead the shared link.
 */
public class PageShareHelper {

    public static void sharePage(Activity activity, String title, String url, String description, boolean includeDesc) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String preText = title;
        if (includeDesc && !TextUtils.isEmpty(description)) {
            preText = TextUtils.isEmpty(preText) ? description : preText + "\r\n" + description;
        }
        ShareHelper.shareLink(activity, preText, url, null, false);
    }
}
