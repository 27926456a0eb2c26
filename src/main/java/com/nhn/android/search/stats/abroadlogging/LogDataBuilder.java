package com.nhn.android.search.stats.abroadlogging;

import com.google.gson.JsonObject;
import com.nhn.android.search.stats.NetworkInfoCollector;

/**
 * The JSON object handed to the page's sendLogData: the device and network info, plus the
 * referrer, the country and whether this is the first log and whether the country changed.
 */
class LogDataBuilder {

    private final String referrer;
    private final boolean isFirst;
    private final boolean countryChanged;

    LogDataBuilder(String referrer, boolean isFirst, boolean countryChanged) {
        this.referrer = referrer;
        this.isFirst = isFirst;
        this.countryChanged = countryChanged;
    }

    String build() {
        JsonObject data = new NetworkInfoCollector().toJson();
        if (data == null) {
            data = new JsonObject();
        }
        data.addProperty("ref", referrer == null ? "" : referrer);
        String country = CountryFinder.getCountryCode();
        data.addProperty("cc", country == null ? "" : country);
        data.addProperty("first", isFirst ? "Y" : "N");
        data.addProperty("cch", countryChanged ? "Y" : "N");
        return data.toString();
    }
}
