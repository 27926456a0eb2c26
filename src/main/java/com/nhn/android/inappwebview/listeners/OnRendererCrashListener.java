package com.nhn.android.inappwebview.listeners;

/**
 * Told when the web renderer crashed, and whether a dump was written.
 */
public interface OnRendererCrashListener {
    void onRendererCrash(boolean dumpExist);
}
