package com.nhn.android.baseapi;

/**
 * Told of the app state that DefaultAppContext.notifyAppState reports.
 */
public interface OnAppStateListener
{
    public void onStateChanged(int state);
}
