package com.nhn.android.inappwebview.listeners;

import android.webkit.GeolocationPermissions;

/**
 * Asked whether a page's origin may use the device location; answer through the callback.
 */
public interface OnGeoLocationAgreementListener {
    void onGeoLocationAgreement(String origin, GeolocationPermissions.Callback callback);
}
