package com.nhn.android.search.lab.feature.night;

import android.content.Context;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler;
import com.nhn.android.search.lab.feature.FeatureModel;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter;

public class BlueLightFilterLabFeature extends FeatureBase {

    public BlueLightFilterLabFeature(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        // Must equal the "NIGHT" key that the manager and prefs pass to FeatureLabManager, or
        // turning the feature on here will not reach them.
        return "NIGHT";
    }

    @Override
    protected FeatureReporter createReporter(Context context) {
        // Turning the feature on or off reports nothing.
        return new FeatureReporter(context) {
            @Override
            public void report(FeatureModel model) {
            }

            @Override
            public void reportTurnedOn(FeatureModel model) {
            }

            @Override
            public void reportTurnedOff(FeatureModel model) {
            }
        };
    }

    @Override
    protected FeatureController createCallback(Context context) {
        return new FeatureController(context) {
        };
    }

    @Override
    protected FeatureHandler createPresenter(Context context) {
        return new FeatureHandler(context) {
            @Override
            protected boolean canExposeItem() {
                // The item is always exposed.
                exposed = true;

                return exposed;
            }

            @Override
            public String getKeyName(Context context) {
                return "NIGHT";
            }

            @Override
            public String getFeatureName(Context context) {
                return getContext().getString(R.string.lab_night_mode_name);
            }

            @Override
            protected String getParam(Context context) {
                BlueLightFilterManager manager = BlueLightFilterManager.getInstance();
                // Black mode gives "B:50", without the trailing P that serialize() adds. Kelvin
                // mode gives only the digits, such as "2225".
                return manager == null ? "" : (manager.getPrefs().getFilter().isBlack() ? "B:" + manager.getPrefs().getFilter().getPercent() : String.valueOf(manager.getPrefs().getFilter().getKelvin()));
            }

            @Override
            public String getDescription(Context context) {
                return getContext().getString(R.string.lab_night_mode_description);
            }
        };
    }
}
