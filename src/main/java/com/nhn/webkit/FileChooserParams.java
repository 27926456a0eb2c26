/*
 * Wraps the platform's WebChromeClient.FileChooserParams and passes each query to it unchanged, so
 * callers of this package do not handle the platform type themselves.
 */
package com.nhn.webkit;

import android.content.Intent;
import android.net.Uri;

/**
 * What a page's file input asks for, read from the platform's parameters.
 */
public class FileChooserParams {

    final android.webkit.WebChromeClient.FileChooserParams mParams;

    public FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
        mParams = params;
    }

    /**
     * Turns the chooser activity's result code and intent into the picked URIs through the
     * platform's static helper, so it needs no wrapped instance.
     */
    public static Uri[] parseResult(int resultCode, Intent data) {
        return android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data);
    }

    public int getMode() {
        return mParams.getMode();
    }

    public String[] getAcceptTypes() {
        return mParams.getAcceptTypes();
    }

    public boolean isCaptureEnabled() {
        return mParams.isCaptureEnabled();
    }

    public CharSequence getTitle() {
        return mParams.getTitle();
    }

    public String getFilenameHint() {
        return mParams.getFilenameHint();
    }

    public Intent createIntent() {
        return mParams.createIntent();
    }
}
