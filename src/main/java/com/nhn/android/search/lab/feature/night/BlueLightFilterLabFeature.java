/*
 * Registers the blue-light filter with the feature lab under the key "NIGHT". Reporting is left
 * empty. The controller links the lab switch to BlueLightFilterManager's enabled flag and redraws
 * the overlay. The presenter opens BlueLightFilterSettingActivity and reports the current filter
 * as a parameter string. All filter state is read from and written to the manager's singleton
 * prefs, and this class keeps none of its own.
 */
package com.nhn.android.search.lab.feature.night;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.WebTurnOnListener;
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
        return "NIGHT";
    }

    @Override
    protected FeatureReporter createReporter(Context context) {
        // Every report hook is empty, so turning the feature on or off sends nothing from here.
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
            // Reports success only when the base turn-on succeeds and the filter's stored enabled
            // flag is true.
            @Override
            public boolean turnOn(Context context, WebTurnOnListener listener) {
                // Without the overlay permission the filter turns the feature off again at once.
                return super.turnOn(context, listener) && BlueLightFilterManager.getInstance().getPrefs().enabledCache;
            }

            @Override
            public void setEnabled(boolean isEnable) {
                final BlueLightFilterManager manager = BlueLightFilterManager.getInstance();
                // Persists the flag; only when the value actually changes does it fire the
                // manager's listener, which shows or removes the overlay right away.
                manager.getPrefs().setEnabled(isEnable);
                // The lab manager stores the feature's new state after this returns, so the
                // filter follows it on the next turn of the main loop.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // updateFilterState recomputes filterOn from the schedule with
                        // checkAutoUse(false) before it shows or removes the view.
                        manager.updateFilterState();
                    }
                });
            }
        };
    }

    @Override
    protected FeatureHandler createPresenter(Context context) {
        return new FeatureHandler(context) {
            @Override
            public Intent createIntent(Activity activity, String detailInfo) {
                return new Intent(activity, BlueLightFilterSettingActivity.class);
            }

            // Sets the inherited exposed flag and always returns true, so the item is listed
            // unconditionally.
            @Override
            protected boolean canExposeItem() {
                exposed = true;

                return exposed;
            }

            @Override
            public String getKeyName(Context context) {
                // Same key as getKey.
                return "NIGHT";
            }

            @Override
            public String getFeatureName(Context context) {
                return getContext().getString(R.string.lab_night_mode_name);
            }

            @Override
            protected String getParam(Context context) {
                BlueLightFilterManager manager = BlueLightFilterManager.getInstance();
                // A black filter gives "B:" plus its percent, such as "B:50", and a kelvin filter
                // gives the bare number, such as "2225". Unlike serialize, no trailing P or K is
                // added.
                return manager == null ? "" : (manager.getPrefs().getFilter().isBlack() ? "B:" + manager.getPrefs().getFilter().getPercent() : String.valueOf(manager.getPrefs().getFilter().getKelvin()));
            }

            @Override
            public String getDescription(Context context) {
                return getContext().getString(R.string.lab_night_mode_description);
            }
        };
    }
}
