package com.nhn.webkit;

/**
 * Told when a page link leads to a download instead of a page.
 */
public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
