/*
 * Callbacks for showing and hiding a custom video view, with an optional orientation, and for
 * supplying a loading view and a default poster.
 */
package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.nhn.webkit.WebChromeClient;

public interface OnVideoCustomViewListener {
    boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int videoOrientation);

    boolean onHideCustomView();

    boolean isShowing();

    View getVideoLoadingProgressView();

    Bitmap getDefaultVideoPoster();
}
