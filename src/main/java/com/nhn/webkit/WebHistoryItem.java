package com.nhn.webkit;

import android.graphics.Bitmap;

/**
 * One entry of a web view's history.
 */
public interface WebHistoryItem {

    String getUrl();

    String getOriginalUrl();

    String getTitle();

    Bitmap getFavicon();
}
