package com.nhn.android.search.lab.feature.captureeditor;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;

/**
 * Lab feature registered under the key CAPTURE; its controller is a CaptureCallback bound to this
 * instance.
 */
public class CaptureOverlay extends FeatureBase {
    public CaptureOverlay(Context c) {
        super(c);
    }

    @Override
    protected FeatureController createCallback(Context c) {
        return new CaptureCallback(this);
    }

    @Override
    public String getKey() {
        return "CAPTURE";
    }
}
