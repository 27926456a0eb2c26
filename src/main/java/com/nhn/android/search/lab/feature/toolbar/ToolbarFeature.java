/*
 * Registers the toolbar lab feature with the FeatureBase framework under the key "TOOLBAR",
 * supplying its controller, handler and reporter. That key is the same string ToolbarEditActivity
 * passes to FeatureLabManager when it checks or enables the feature.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter;

public class ToolbarFeature extends FeatureBase {

    public ToolbarFeature(Context context) {
        super(context);
    }

    @Override
    protected FeatureController createCallback(Context context) {
        return new ToolbarFeatureController(this);
    }

    @Override
    public String getKey() {
        return "TOOLBAR";
    }

    @Override
    protected FeatureHandler createPresenter(Context context) {
        return new ToolbarFeatureHandler(this);
    }

    @Override
    protected FeatureReporter createReporter(Context context) {
        return new ToolbarFeatureReporter(this);
    }

}
