package com.nhn.android.search.ui.webengine;

import android.content.Context;
import android.content.Intent;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.naverwebengine.NaverWebViewUpdateIntentService;

/**
 * Starts unpacking the installed engine package into the app's storage.
 */
public class WebEngineUpdateService {
    public static void startUpdate() {
        Context context = AppHelper.getContext();
        context.startService(new Intent(context, NaverWebViewUpdateIntentService.class));
    }
}
