/*
 * Registers the gesture lab feature under the key "GESTURE". Creating its controller, handler and
 * reporter is left to the shared GestureManager, and construction also loads the gesture library.
 */
package com.nhn.android.search.lab.feature.gesture;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;

public class GestureFeature extends FeatureBase {

	public GestureFeature(Context context) {
		super(context);
		// Runs after the base constructor, through the same GestureManager singleton that the
		// factory methods below use.
		GestureManager.getInstance().loadLibrary(context);
	}

	/**
	 * GestureManager builds the feature's controller, handler and reporter.
	 */
	@Override
	protected FeatureController createCallback(Context context) {
		return GestureManager.getInstance().createFeatureController();
	}

	@Override
	public String getKey() {
		return "GESTURE";
	}

	@Override
	protected FeatureHandler createPresenter(Context context) {
		return GestureManager.getInstance().createFeatureHandler();
	}

	@Override
	protected FeatureReporter createReporter(Context context) {
		return GestureManager.getInstance().createFeatureReporter();
	}


}
