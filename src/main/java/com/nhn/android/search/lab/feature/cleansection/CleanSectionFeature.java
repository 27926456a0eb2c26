/*
 * Registers the CLEANER lab feature with FeatureBase by supplying its three collaborators: a
 * controller, a handler and a reporter. Each one is built around this feature object.
 */
package com.nhn.android.search.lab.feature.cleansection;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter;

public class CleanSectionFeature extends FeatureBase {

    private int mode = 0;

    /**
     * 생성자
     */
    public CleanSectionFeature(Context context) {
        super(context);
    }

	@Override
	protected FeatureController createCallback(Context context) {
		return new CleanSectionController(this);
	}

    @Override
    public String getKey() {
        // This key identifies the feature to the lab framework, and the default settings page URL
        // used by CleanSettingFragment contains the same word.
        return "CLEANER";
    }

	@Override
	protected FeatureHandler createPresenter(Context context) {
		return new CleanSectionHandler(this);
	}

	@Override
	protected FeatureReporter createReporter(Context context) {
		return new CleanSectionReporter(this);
	}
}
