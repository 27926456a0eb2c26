package com.nhn.android.search.lab.feature.night;

/**
 * Told when the user switches the blue light filter on or off.
 */
public interface BlueLightFilterListener {
    void onEnabledChanged(boolean enable);
}
