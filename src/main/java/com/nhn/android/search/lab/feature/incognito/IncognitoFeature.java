/*
 * Implements the incognito lab feature stored under the key "SECRET". Switch changes write the
 * flag through FeatureLabManager; turning on applies incognito mode to WebEngine at once, while
 * turning off shows a rerun prompt whose positive click sets the switch off and leaves incognito
 * mode. When isNaverWebView returns false, enabling also backs up cookies and adjusts navigation
 * and autofill preferences. The list button, when the flag is on and isNaverWebView is false, sets
 * the item state and, if visible, chains a download dialog into an auto-rerun dialog that turns
 * the switch and mode back on.
 */
package com.nhn.android.search.lab.feature.incognito;

import android.content.Context;
import android.view.View;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.FeatureLabManager.LabFeatureHandler;
import com.nhn.android.search.lab.WebTurnOnListener;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureDialog;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebEngineDataManager;

public class IncognitoFeature extends FeatureBase {

    /**
     * The positive click turns the switch off and disables incognito mode on WebEngine.
     */
    private void showRerunDialog(Context context, final LabFeatureHandler featureHandler) {
        FeatureDialog dialog = new FeatureDialog();
        dialog.createDialog(context, R.string.lab_incognito_rerun_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featureHandler.getFeatureItem().setSwitchOn(false);
                applyIncognitoMode(false);
            }
        });
        dialog.setButtonText(FeatureDialog.positiveButtonId, "재실행");
        dialog.setButtonText(FeatureDialog.negativeButtonId, "닫기");
        dialog.show();
    }

    private void showDownloadOrUpdateDialog(final Context context, final LabFeatureHandler featureHandler, final boolean isUpdateDialog) {
        FeatureDialog dialog = new FeatureDialog();

        // Stays 0, meaning no subtitle, when the connectivity check throws.
        int subtitle = 0;

        // 모바일 데이터로 연결되어 있을 때만 안내 문구를 붙인다
        try {
            if (NetworkState.isDataConnected(context) && !NetworkState.isWifiConnected(context))
                subtitle = R.string.incognito_limitation_under_ics;
        } catch (Exception ignored) {
        }

        // Reuses the data saver download and update titles; the positive click moves on to the
        // auto-rerun dialog with the same update flag.
        dialog.createDialogWithSubtitle(context, (isUpdateDialog ? R.string.lab_datasaver_update : R.string.lab_datasaver_download), subtitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoRerunDialog(context, isUpdateDialog, featureHandler);
            }
        });

        dialog.setButtonText(FeatureDialog.positiveButtonId, (isUpdateDialog ? "업데이트" : "다운로드"));
        dialog.setMessageStyle(15.0F, -13523457);
        dialog.show();
    }

    /**
     * After an update the dialog ignores back and outside touches and offers only the auto-rerun
     * button; otherwise it can be cancelled and has rerun and close buttons. Either positive click
     * turns the switch and incognito mode on.
     */
    private void showAutoRerunDialog(final Context context, boolean isUpdated, final LabFeatureHandler featureHandler) {
        FeatureDialog dialog = new FeatureDialog();

        boolean cancelable = isUpdated ? false : true;

        dialog.createDialogWithVisibility(context, (isUpdated ? R.string.lab_incognito_update_done : R.string.lab_incognito_update_check), true, cancelable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featureHandler.getFeatureItem().setSwitchOn(true);
                applyIncognitoMode(true);
            }
        });

        if (isUpdated) {
            dialog.setCancelOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setButtonText(FeatureDialog.positiveButtonId, "자동 재실행하기");
        } else {
            dialog.setButtonText(FeatureDialog.positiveButtonId, "재실행");
            dialog.setButtonText(FeatureDialog.negativeButtonId, "닫기");

        }
        dialog.show();
    }

    /**
     * Only enabling touches preferences and cookies, and only when isNaverWebView is false;
     * disabling just clears the WebEngine mode and restores none of those preferences.
     */
    private void applyIncognitoMode(boolean isChecked) {
        if (isChecked) {

            if (!WebEngine.isNaverWebView()) {
                WebEngineDataManager.backupCookie(AppHelper.getContext());
                AppPreferences.setValue(R.string.pref_navi_on, false);
                AppPreferences.setValue(R.string.pref_incognito_previous_navi_on, true);
                AppPreferences.setValue(R.string.pref_autofill, true);
            }

            WebEngine.setIncognitoMode(true);
        } else {
            WebEngine.setIncognitoMode(false);
        }
    }

    public IncognitoFeature(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SECRET";
    }

    @Override
    protected FeatureController createCallback(Context context) {
        return new FeatureController() {


            @Override
            public int onInitialize(Context context, LabFeatureHandler featureHandler) {
                return LabFeatureHandler.LIST_VIEW_MODE_SETTING_VIEW;
            }

            // Reads the stored flag directly and mirrors it on the switch; no static copy is kept.
            @Override
            public boolean onStart(Context context, LabFeatureHandler featureHandler) {
                boolean isEnabled = FeatureLabManager.getInstance().isTurnedOn(getKey());
                featureHandler.getFeatureItem().setSwitchOn(isEnabled);

                return isEnabled;
            }

            // Applies the mode immediately, without a restart prompt.
            @Override
            public boolean turnOn(Context context, WebTurnOnListener listener) {
                applyIncognitoMode(true);
                return true;
            }

            // The off flag is stored once this returns, and the rerun dialog handles the rest.
            @Override
            public boolean turnOff(Context context, WebTurnOnListener listener) {
                showRerunDialog(context, LabFeatureHandler.getInstance());
                return true;
            }

            @Override
            public boolean onSwitchChanged(Context context, LabFeatureHandler featureHandler, boolean isChecked) {
                // turnOn and turnOff, run by the lab manager, apply the mode or show the rerun
                // dialog.
                FeatureLabManager.getInstance().setFeatureEnabled(context, getKey(), isChecked);
                // Returns the requested state instead of a fixed true.
                return isChecked;
            }

            // Returns false without changing anything when the flag is off or isNaverWebView is
            // true. The download dialog always opens as a non-update one, using the application
            // context from AppHelper.
            @Override
            public boolean onBigButtonClicked(LabFeatureHandler featureHandler, int visibilityType) {
                boolean isEnabled = FeatureLabManager.getInstance().isTurnedOn(getKey());
                if (!isEnabled)
                    return false;

                if (WebEngine.isNaverWebView())
                    return false;

                featureHandler.getLabItemView().setState(615);
                if (visibilityType == View.VISIBLE)
                    showDownloadOrUpdateDialog(AppHelper.getContext(), featureHandler, false);

                return true;
            }
        };
    }
}
