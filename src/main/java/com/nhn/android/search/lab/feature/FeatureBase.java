package com.nhn.android.search.lab.feature;

import android.app.Activity;
import android.content.Context;

public abstract class FeatureBase {

    private FeatureController callback;
    private FeatureHandler presenter;
    private FeatureCallback validator;
    private FeatureReporter reporter;

    /**
     * These factories run inside the superclass constructor, before subclass fields are
     * initialized, so overrides must not rely on their own fields.
     */
    public FeatureBase(Context context) {
        callback = createCallback(context);
        presenter = createPresenter(context);
        validator = createValidator(context);
        reporter = createReporter(context);
    }

    /**
     * The default callback does nothing; the other factories default to null, so their getters may
     * return null.
     */
    protected FeatureController createCallback(Context context) {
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

    public abstract String getKey();

    public void onValueChanged(String key, String value) {

    }

    public FeatureHandler getPresenter() {
        return presenter;
    }

    protected FeatureHandler createPresenter(Context context) {
        return null;
    }

    protected FeatureCallback createValidator(Context context) {
        return null;
    }

    public FeatureController getCallback() {
        return callback;
    }

    public FeatureCallback getValidator() {
        return validator;
    }

    protected FeatureReporter createReporter(Context context) {
        return null;
    }

    public FeatureReporter getReporter() {
        return reporter;
    }
}
