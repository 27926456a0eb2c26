package com.nhn.android.search.lab.logging;

/**
 * Night mode switched from the browser menu: the new state ("nmon", Y/N) and, while on, the
 * current filter settings.
 */
public class NightModeLogEntry extends NightSettingLog {
    private final boolean on;

    public NightModeLogEntry(boolean on) {
        super(LoggingType.NIGHT_MODE.getCode());
        this.on = on;
    }

    @Override
    public void appendParams() {
        urlBuilder.appendQueryParameter("nmon", on ? "Y" : "N");
        if (on) {
            super.appendParams();
        }
    }
}
