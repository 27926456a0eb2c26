package com.nhn.android.search.lab.feature.volume;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Controller of the volume key feature; the key handlers read the stored on/off state themselves.
 */
class VolumeFeatureController extends FeatureBase.FeatureController {
    private final VolumeFeature feature;

    VolumeFeatureController(VolumeFeature feature) {
        this.feature = feature;
    }
}
