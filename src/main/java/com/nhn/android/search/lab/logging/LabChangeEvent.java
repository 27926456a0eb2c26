package com.nhn.android.search.lab.logging;

/**
 * A lab feature turned on or off: its code ("fc"), the new state ("fo", Y/N) and whether the
 * change came with the feature's first start ("ff", Y/N).
 */
public class LabChangeEvent extends LabLogBase {
    private final String featureCode;
    private final boolean turnedOn;
    private final boolean firstRun;

    public LabChangeEvent(String featureCode, boolean turnedOn) {
        this(featureCode, turnedOn, false);
    }

    public LabChangeEvent(String featureCode, boolean turnedOn, boolean firstRun) {
        super(LoggingType.FEATURE_CHANGE.getCode());
        this.featureCode = featureCode;
        this.turnedOn = turnedOn;
        this.firstRun = firstRun;
    }

    @Override
    public void appendParams() {
        urlBuilder.appendQueryParameter("fc", featureCode == null ? "" : featureCode);
        urlBuilder.appendQueryParameter("fo", turnedOn ? "Y" : "N");
        urlBuilder.appendQueryParameter("ff", firstRun ? "Y" : "N");
    }
}
