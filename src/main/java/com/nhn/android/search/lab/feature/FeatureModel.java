package com.nhn.android.search.lab.feature;

/**
 * A feature's key and on/off state as handed to its reporter.
 */
public class FeatureModel {
    public final String key;
    public final boolean turnedOn;

    public FeatureModel(String key, boolean turnedOn) {
        this.key = key;
        this.turnedOn = turnedOn;
    }
}
