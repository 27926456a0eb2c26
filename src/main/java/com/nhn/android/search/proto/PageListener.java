package com.nhn.android.search.proto;

/**
 * Told when the page shown in a home web view changes, and when its banner state changes.
 */
public interface PageListener {

    void onPageChanged(boolean isWeb, boolean isMultiwebMode);

    void onBannerStatusChanged(int bannerStatus);
}
