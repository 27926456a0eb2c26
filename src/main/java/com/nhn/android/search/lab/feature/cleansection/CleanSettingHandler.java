/*
 * Stores the clean-section choice in app preferences and finishes the setting activity once the
 * page answers; CleanSectionReporter reads the choice back through getOption and getSubOption.
 */
package com.nhn.android.search.lab.feature.cleansection;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;

/**
 * Receives the setting page's answers from CleanSettingBridge on the main thread: 100 (confirm)
 * stores the chosen option and sub option, turns the feature on and closes the page with
 * RESULT_OK; 200 (cancel) closes it unchanged.
 */
class CleanSettingHandler extends Handler {
    static final String KEY_OPTION = "keyLabCleanOption";
    static final String KEY_SUB_OPTION = "keyLabCleanSubOption";

    private final CleanSettingFragment fragment;

    CleanSettingHandler(CleanSettingFragment fragment) {
        this.fragment = fragment;
    }

    static int getOption() {
        // Returns 0 until a confirm has been stored, so a report made before any choice reads
        // "0:0".
        return AppPreferences.getInstance().getInt(KEY_OPTION, 0);
    }

    static int getSubOption() {
        return AppPreferences.getInstance().getInt(KEY_SUB_OPTION, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        // Fetched for each message: once the fragment is detached it is null, and then only the
        // preferences change.
        Activity activity = fragment.getActivity();
        switch (msg.what) {
            case 100:
                // arg1 carries the option and arg2 the sub option; both are stored even when there
                // is no activity.
                AppPreferences.getInstance().putInt(KEY_OPTION, msg.arg1);
                AppPreferences.getInstance().putInt(KEY_SUB_OPTION, msg.arg2);
                if (activity != null) {
                    // Needs the activity as its context, so with the fragment detached the feature
                    // stays as it was even though the options are saved.
                    FeatureLabManager.getInstance().setFeatureEnabled(activity, "CLEANER", true);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            case 200:
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
                break;
            default:
                // Any other message code falls back to the default Handler handling.
                super.handleMessage(msg);
        }
    }
}
