package com.nhn.webkit;

import android.graphics.Bitmap;

/**
 * Receives a capture of the web view's screen, or null when it failed.
 */
public interface ScreenCaptureListener {

    void onCaptured(Bitmap bitmap);
}
