/*
 * Lazily builds one shared ToastMessage with fixed message, remove and cancel texts. Only the
 * first call's context is used; contexts passed on later calls are ignored.
 */
package com.nhn.android.search.ui.edit.toast;

import android.content.Context;

import com.nhn.android.search.R;

public class ToastProvider {

    private static ToastMessage instance = null;

    public static ToastMessage getInstance(Context context) {
        if (instance == null) {
            instance = new ToastMessage(context);
            instance.setMessageResId(R.string.removeSectionUseHandleView);
            // Passing 0 keeps the title null, since ids of 0 or less clear it.
            instance.setTitleResId(0);
            instance.setPositiveResId(R.string.remove);
            instance.setNegativeResId(R.string.cancel);
        }
        return instance;
    }

}
