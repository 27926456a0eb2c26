package com.nhn.android.search.lab.logging;

import com.nhn.android.search.stats.NClickTracker;

/**
 * Click statistics of the lab features.
 */
public class LabLogger {

    /**
     * Sends "lab.<code>.on" or "lab.<code>.off".
     */
    public static void logFeatureToggle(String featureCode, boolean enabled) {
        NClickTracker.getInstance().sendClick("lab." + featureCode + (enabled ? ".on" : ".off"));
    }
}
