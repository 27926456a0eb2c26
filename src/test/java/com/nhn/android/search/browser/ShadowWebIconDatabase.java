/*
 * Replaces the static WebIconDatabase.getInstance() while tests run under Robolectric, returning
 * an anonymous subclass whose methods all return at once without acting, so code under test can
 * open, request and release icons without a WebView provider.
 */
package com.nhn.android.search.browser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no WebView provider for WebIconDatabase.getInstance(): this hands out an icon store that keeps nothing. */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    @Implementation
    protected static WebIconDatabase getInstance() {
        // Each call builds a new object, so two calls never return the same instance.
        return new WebIconDatabase() {
            public void open(String path) { }
            public void close() { }
            public void removeAllIcons() { }
            public void requestIconForPageUrl(String url, IconListener listener) { }
            public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) { }
            public void retainIconForPageUrl(String url) { }
            public void releaseIconForPageUrl(String url) { }
        };
    }
}
