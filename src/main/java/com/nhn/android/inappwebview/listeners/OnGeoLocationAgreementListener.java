package com.nhn.android.inappwebview.listeners;

/**
 * Asked whether a page may use the device location. The listener answers later through
 * com.nhn.webkit.WebChromeClient.invokeGeoCallBack; true when it took the request.
 */
public interface OnGeoLocationAgreementListener {
    boolean onRequestLocationAgreement(String url);
}
