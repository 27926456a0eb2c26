/*
 * Lab log of a scheme opening the my-section add popup, sent with type "mysec_scheme".
 */
package com.nhn.android.search.lab.logging;

import android.text.TextUtils;

import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup;

/**
 * My-section add popup opened by a scheme: keyword ("msk"), url ("msu") and the path that opened
 * it ("msrp").
 */
public class LabSchemeLog extends LabLogBase {
    private final String keyword;
    private final String url;
    private final MySectionAddPopup.LaunchedBy launchedBy;

    public LabSchemeLog(String keyword, String url, MySectionAddPopup.LaunchedBy launchedBy) {
        super(LoggingType.MYSEC_SCHEME.getCode());
        this.keyword = keyword;
        this.url = url;
        this.launchedBy = launchedBy;
    }

    @Override
    public void appendParams() {
        // A null or empty keyword or URL is sent as an empty value, so all three parameters are
        // always present.
        urlBuilder.appendQueryParameter("msk", TextUtils.isEmpty(keyword) ? "" : keyword);
        urlBuilder.appendQueryParameter("msu", TextUtils.isEmpty(url) ? "" : url);
        // A null launch path is sent empty as well; otherwise the path's own code is sent.
        urlBuilder.appendQueryParameter("msrp", launchedBy == null ? "" : launchedBy.getCode());
    }
}
