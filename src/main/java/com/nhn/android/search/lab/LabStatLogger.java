package com.nhn.android.search.lab;

import com.nhn.android.search.lab.logging.LabLogBase;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.LoggingType;
import com.nhn.android.search.stats.NClickTracker;

/**
 * Statistics of the lab screens: click codes, and the cover settings as a lab log.
 */
public class LabStatLogger {

    public static void log(String clickCode) {
        NClickTracker.getInstance().sendClick(clickCode);
    }

    public static void logCoverLongClick() {
        log("lab.cover.longclick");
    }

    /**
     * Sends the cover theme ("cth"), the default ("cde") and package ("cpk") covers as ';'-joined
     * lists, the cover count ("ccnt") and whether the special logo shows ("csl", Y/N).
     */
    public static void logCoverSettings(final String theme, final String dePackages, final String pkPackages,
                                        final int count, final boolean showSpecialLogo) {
        LabLogManager.getInstance().send(new LabLogBase(LoggingType.COVER_SETTING.getCode()) {
            @Override
            public void appendParams() {
                urlBuilder.appendQueryParameter("cth", theme);
                urlBuilder.appendQueryParameter("cde", dePackages);
                urlBuilder.appendQueryParameter("cpk", pkPackages);
                urlBuilder.appendQueryParameter("ccnt", String.valueOf(count));
                urlBuilder.appendQueryParameter("csl", showSpecialLogo ? "Y" : "N");
            }
        });
    }
}
