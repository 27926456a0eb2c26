/*
 * Maps each lab feature code to a two-letter code used in compact logs.
 */
package com.nhn.android.search.lab.logging;

/**
 * Short codes of the lab features for compact logs; the declaration order is the output order.
 */
public enum FeatureShortCode {
    GESTURE("GESTURE", "ge"),
    NIGHT("NIGHT", "ni"),
    HACK("HACK", "ha"),
    MYSECTION("MYSECTION", "ms"),
    DATA("DATA", "da"),
    FONT("FONT", "fo"),
    IMGONOFF("IMGONOFF", "io"),
    SECRET("SECRET", "se"),
    TOOLBAR("TOOLBAR", "tb"),
    CAPTURE("CAPTURE", "ca"),
    CLEANER("CLEANER", "cl"),
    VOLUME("VOLUME", "vo"),
    DATASAVE("DATASAVE", "ds"),
    /**
     * The feature code differs from the constant name here: ASSISTANT carries "NAVERI", so a
     * lookup by feature code must compare getFeatureCode, not name().
     */
    ASSISTANT("NAVERI", "as"),
    EFFECT("EFFECT", "ef"),
    COVER("COVER", "co");

    private final String featureCode;
    private final String shortCode;

    FeatureShortCode(String featureCode, String shortCode) {
        this.featureCode = featureCode;
        this.shortCode = shortCode;
    }

    public String getFeatureCode() {
        return featureCode;
    }

    public String getShortCode() {
        return shortCode;
    }
}
