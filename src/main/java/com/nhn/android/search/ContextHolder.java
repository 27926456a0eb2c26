package com.nhn.android.search;

import android.content.Context;

/**
 * Hands out the application context to code that has no context of its own.
 */
public class ContextHolder {

    public static Context getContext() {
        return SearchApplication.getAppContext();
    }
}
