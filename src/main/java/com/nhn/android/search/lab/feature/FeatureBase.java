package com.nhn.android.search.lab.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.FeatureLabManager.LabFeatureHandler;
import com.nhn.android.search.lab.WebTurnOnListener;
import com.nhn.android.search.lab.action.ActionRegistry;

public abstract class FeatureBase {

    private FeatureController callback;
    private FeatureHandler presenter;
    private FeatureValidator validator;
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

    protected FeatureValidator createValidator(Context context) {
        return null;
    }

    public FeatureController getCallback() {
        return callback;
    }

    public FeatureValidator getValidator() {
        return validator;
    }

    protected FeatureReporter createReporter(Context context) {
        return null;
    }

    public FeatureReporter getReporter() {
        return reporter;
    }

    public boolean isOn() {
        return FeatureLabManager.getInstance().isTurnedOn(getKey());
    }

    /**
     * Runs the lab action registered under this feature's key, if there is one.
     */
    public void onAction() {
        ActionRegistry.getInstance().launch(AppHelper.getContext(), getKey());
    }

    /**
     * Turns the feature on or off for FeatureLabManager and drives it from the lab list. turnOn and
     * turnOff succeed by default and pass the new state to setEnabled; the list steps do nothing
     * unless a feature overrides them.
     */
    public abstract static class FeatureController {
        protected Context context;

        public FeatureController() {
        }

        public FeatureController(Context context) {
            this.context = context;
        }

        public boolean turnOn(Context context, WebTurnOnListener listener) {
            setEnabled(true);
            return true;
        }

        public boolean turnOff(Context context, WebTurnOnListener listener) {
            setEnabled(false);
            return true;
        }

        public void setEnabled(boolean isEnable) {
        }

        public void showLocalErrorPage(Context context) {
        }

        public void goHome(Activity currentActivity) {
        }

        public void refresh() {
        }

        public int onInitialize(Context context, LabFeatureHandler featureHandler) {
            return 0;
        }

        public boolean onStart(Context context, LabFeatureHandler featureHandler) {
            return false;
        }

        public boolean onSwitchChanged(Context context, LabFeatureHandler featureHandler, boolean toOn) {
            return false;
        }

        public boolean onBigButtonClicked(LabFeatureHandler featureHandler, int targetVisibility) {
            return false;
        }

        /**
         * Opens a setting screen: for a result from an activity context, otherwise as a new task.
         */
        protected void requestActivity(int requestCode, Class<?> activityClass) {
            Context c = context != null ? context : AppHelper.getContext();
            Intent intent = new Intent(c, activityClass);
            if (c instanceof Activity) {
                ((Activity) c).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }
        }
    }

    /**
     * Presents the feature: the intent of its setting screen and the result coming back from it,
     * and the texts of its lab list item.
     */
    public abstract static class FeatureHandler {
        protected Context context;
        protected boolean exposed;
        private String defaultDescription;

        public FeatureHandler() {
        }

        public FeatureHandler(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context != null ? context : AppHelper.getContext();
        }

        /**
         * Returns null when the feature has no setting screen.
         */
        public Intent createIntent(Activity activity, String detailInfo) {
            return null;
        }

        public void onResult(Context context, String detailInfo, boolean enabled, Intent data) {
            updateView(context);
        }

        public boolean tickButton(int targetVisibility) {
            return false;
        }

        protected void updateView(Context context) {
        }

        public void setDefaultDescription(String description) {
            defaultDescription = description;
        }

        protected boolean canExposeItem() {
            return exposed;
        }

        public String getKeyName(Context context) {
            return null;
        }

        public String getFeatureName(Context context) {
            return null;
        }

        protected String getParam(Context context) {
            return "";
        }

        public String getDescription(Context context) {
            return defaultDescription;
        }
    }

    /**
     * Tells the lab page and the logs the state of the feature.
     */
    public abstract static class FeatureReporter {
        protected Context context;

        public FeatureReporter() {
        }

        public FeatureReporter(Context context) {
            this.context = context;
        }

        public String getKey() {
            return null;
        }

        public String getReportString() {
            return "";
        }

        protected String getShortString() {
            return "";
        }

        /**
         * The status string the lab page receives in its setting-state callback.
         */
        public String getStatus(Activity activity) {
            return getShortString();
        }

        public void report(FeatureModel model) {
        }

        public void reportTurnedOn(FeatureModel model) {
        }

        public void reportTurnedOff(FeatureModel model) {
        }
    }

    /**
     * Told when the user enters or leaves the feature's page.
     */
    public interface FeatureValidator {
        void onEnter(Context context);

        void onExit(Context context);
    }
}
