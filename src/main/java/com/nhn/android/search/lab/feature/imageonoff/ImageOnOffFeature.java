package com.nhn.android.search.lab.feature.imageonoff;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * 이미지 온오프 기능을 위한 인터페이스 객체이다.
 */
public class ImageOnOffFeature extends FeatureBase {

	public ImageOnOffFeature(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "IMGONOFF";
	}

	@Override
	protected FeatureController createController(Context context) {
		// Enabling opens the touch handler and disabling closes it; the controller keeps no state
		// of its own.
		return new FeatureController() {
			@Override
			public void setEnabled(boolean isEnable) {
				if (isEnable) {
					touchHandler.open();
				} else {
					touchHandler.close();
				}
			}
		};
	}
}
