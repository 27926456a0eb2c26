package com.nhn.webkit;

import android.net.Uri;

import java.util.Map;

/**
 * A resource request made by a page.
 */
public interface WebResourceRequest {

    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
