/*
 * Lab feature for the "DATA" key whose controller overrides only the error page, home and refresh
 * steps with empty bodies, so turning it on or off keeps the base defaults; it creates no
 * presenter, validator or reporter.
 */
package com.nhn.android.search.lab.feature.data;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;

public class DataFeature extends FeatureBase {
	public DataFeature(Context context) {
		super(context);
	}

	@Override
	protected FeatureController createCallback(final Context context) {
		return new FeatureController() {
			@Override
			public void showLocalErrorPage(Context context) {
			}

			@Override
			public void goHome(Activity currentActivity) {

			}

			@Override
			public void refresh() {
			}
		};
	}

	@Override
	public String getKey() {
		return "DATA";
	}

}
