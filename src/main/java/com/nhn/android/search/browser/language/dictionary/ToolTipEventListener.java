/*
 * Taps on a tooltip balloon, reported to the listener set on it.
 */
package com.nhn.android.search.browser.language.dictionary;

public interface ToolTipEventListener {
    void onBalloonClick();

    void onCloseClick();
}
