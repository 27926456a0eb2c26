package com.nhn.android.search.lab.feature.gesture;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;

public class GestureFeature extends FeatureBase {

	/**
	 * Asks GestureManager to load its library once this FeatureBase has been built.
	 */
	public GestureFeature(Context context) {
		super(context);
		GestureManager.getInstance().loadLibrary(context);
	}

	/**
	 * GestureManager's listeners are cast to the feature types. A listener that does not implement
	 * them throws ClassCastException.
	 */
	@Override
	protected FeatureController createCallback(Context context) {
		return (FeatureController) GestureManager.getInstance().createGestureListener();
	}

	@Override
	public String getKey() {
		// Identifies this feature to FeatureBase.
		return "GESTURE";
	}

	@Override
	protected FeatureHandler createPresenter(Context context) {
		return (FeatureHandler)GestureManager.getInstance().createStrokeListener();
	}

	@Override
	protected FeatureReporter createReporter(Context context) {
		return (FeatureReporter)GestureManager.getInstance().createPerformedListener();
	}


}
