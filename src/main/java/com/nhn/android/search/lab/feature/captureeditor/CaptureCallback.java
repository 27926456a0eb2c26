package com.nhn.android.search.lab.feature.captureeditor;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Controller of the capture feature; turning it on or off needs nothing beyond the stored state
 * that FeatureLabManager keeps.
 */
class CaptureCallback extends FeatureBase.FeatureController {
    private final CaptureOverlay feature;

    CaptureCallback(CaptureOverlay feature) {
        this.feature = feature;
    }
}
