package com.nhn.android.search.lab.logging;

/**
 * Sends only the common parameters, because appendParams() appends nothing.
 */
public class FontBannerLog extends LabLogBase {

    public FontBannerLog() {
        super(LoggingType.FONT_BANNER.getCode());
    }

    @Override
    public void appendParams() {

    }
}
