/*
 * Registers the effect lab feature under the key "EFFECT", which other classes query to see
 * whether the feature is on. Its controller and reporter add nothing to the base behavior. Its
 * handler opens the effect settings screen and ignores the detail string.
 */
package com.nhn.android.search.lab.feature.effect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter;

public class EffectFeature extends FeatureBase {

	public EffectFeature(Context context) {
		super(context);
	}
	
	@Override
	protected FeatureController createCallback(Context context) {
		return new FeatureController() {
		};
	}

	@Override
	public String getKey() {
		return "EFFECT";
	}

	@Override
	protected FeatureHandler createPresenter(Context context) {
		return new FeatureHandler() {
			@Override
			public Intent createIntent(Activity activity, String detailInfo) {
				return new Intent(activity, EffectSettingActivity.class);
			}
		};
	}

	@Override
	protected FeatureReporter createReporter(Context context) {
		return new FeatureReporter() {
		};
	}
}
