/*
 * Contract for showing or cancelling a window opened by a web view.
 */
package com.nhn.webkit;

public interface WindowRequest {

    boolean setWebView(WebView childView);

    void show();

    void cancel();

    boolean isDialog();

    boolean isUserGesture();
}
