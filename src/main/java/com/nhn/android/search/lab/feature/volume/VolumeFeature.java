/*
 * Registers the volume-key lab feature with the FeatureBase framework under the key "VOLUME",
 * supplying its controller, handler and reporter. VolumeKeyHandler checks this same key on every
 * key event, so turning the feature off disables all volume-key handling.
 */
package com.nhn.android.search.lab.feature.volume;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter;

public class VolumeFeature extends FeatureBase {

    public VolumeFeature(Context context) {
        super(context);
    }

    @Override
    protected FeatureController createCallback(Context context) {
        return new VolumeFeatureController(this);
    }

    @Override
    public String getKey() {
        return "VOLUME";
    }

    @Override
    protected FeatureHandler createPresenter(Context context) {
        return new VolumeFeatureHandler(this);
    }

    @Override
    protected FeatureReporter createReporter(Context context) {
        return new VolumeFeatureReporter(this);
    }

}
