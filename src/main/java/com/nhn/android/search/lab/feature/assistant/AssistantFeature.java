package com.nhn.android.search.lab.feature.assistant;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Lab feature of the voice assistant, registered under "NAVERI", the key its callers check. Its
 * on/off state lives in FeatureLabManager; it has no setting screen.
 */
public class AssistantFeature extends FeatureBase {

    public AssistantFeature(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "NAVERI";
    }
}
