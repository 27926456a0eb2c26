package com.nhn.android.search.stats.abroadlogging;

/**
 * The country of a time zone id, as a lower-case ISO code ("Asia/Seoul" gives "kr"), from the
 * platform's time zone data.
 */
class TimezoneCode {

    final String name;

    private TimezoneCode(String name) {
        this.name = name;
    }

    /**
     * Null for an unknown id or one with no country (such as "UTC").
     */
    static TimezoneCode find(String timezoneId) {
        try {
            String region = android.icu.util.TimeZone.getRegion(timezoneId);
            if (region != null && region.length() == 2) {
                return new TimezoneCode(region.toLowerCase());
            }
        } catch (Exception e) {
            // unknown id
        }
        return null;
    }
}
