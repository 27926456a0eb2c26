/*
 * Wires the data saver lab feature into the lab screen: a presenter handles the list button, a
 * controller handles initialize, start and switch events, and a reporter supplies a short log
 * code. The on/off flag is stored through FeatureLabManager under the feature key, and switching
 * it does not take effect at once, so turnOn, turnOff and the list button can offer to restart the
 * app. Static helpers read preferences to decide whether a usage record exists and whether the
 * feature is available, and build a log token from the stored quality level and the network type.
 * The download and update dialogs rerun the controller's onStart so the switch matches the stored
 * flag.
 */
package com.nhn.android.search.lab.feature.datasaver;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.FeatureLabManager.LabFeatureHandler;
import com.nhn.android.search.lab.WebTurnOnListener;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureDialog;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.AppRestarter;
import com.nhn.android.system.NetworkInfo;

/**
 * Lab feature stored under the key "DATASAVE". The on/off flag lives in FeatureLabManager, and
 * dataSaverOn copies the last value seen in onStart, turnOn or turnOff.
 */
public class DataSaverFeature extends FeatureBase {

    /**
     * Static, so every instance shares it. It is written only in onStart, turnOn and turnOff.
     */
    static boolean dataSaverOn = false;

    /**
     * Kept so callbacks that get no context, such as tickButton and onBigButtonClicked, can still
     * open dialogs and write the flag with the context given at construction.
     */
    Context context;

    public DataSaverFeature(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getKey() {
        return "DATASAVE";
    }

    @Override
    protected FeatureHandler createPresenter(Context context) {
        return new FeatureHandler() {

            @Override
            public boolean tickButton(int targetVisibility) {
                // When the item is being made visible but the feature is not yet downloaded, it
                // only sets the item view to one of two states, chosen by whether an update
                // exists, and returns without enabling; any exception while querying the handler
                // is swallowed and falls through to enabling.
                try {
                    LabFeatureHandler h = LabFeatureHandler.getInstance();

                    if (targetVisibility == View.VISIBLE && !h.isDownloadedFeature(getKey())) {
                        if (h.isUpdateExistedFeature(getKey())) {
                            h.getLabItemView().setState(650);
                        } else {
                            h.getLabItemView().setState(615);
                        }
                        return true;
                    }
                } catch (Exception ignored) {
                }

                // Reached when hiding, when already downloaded, or after an exception; the stored
                // flag is set to on in every one of these cases, even when the target is not
                // VISIBLE.
                enable(DataSaverFeature.this.context);

                if (targetVisibility == View.VISIBLE) {
                    showRestartDialog(DataSaverFeature.this.context);
                }
                return true;
            }
        };
    }

    @Override
    protected FeatureController createCallback(Context context) {
        return new FeatureController() {

            @Override
            public int onInitialize(Context context, LabFeatureHandler featureHandler) {
                // Registers this feature's reporter with the handler before the settings view is
                // used.
                featureHandler.addReportHandler(getReporter());
                return LabFeatureHandler.LIST_VIEW_MODE_SETTING_VIEW;
            }

            @Override
            public boolean onStart(Context context, LabFeatureHandler featureHandler) {
                boolean enabled = isEnabled();
                // Resyncs the shared static copy with the stored flag each time the item starts,
                // replacing whatever an earlier turnOn or turnOff left there.
                dataSaverOn = enabled;
                featureHandler.getFeatureItem().setSwitchOn(enabled);
                return enabled;
            }

            @Override
            public boolean turnOn(Context context, WebTurnOnListener listener) {
                return switchTo(context, true);
            }

            @Override
            public boolean turnOff(Context context, WebTurnOnListener listener) {
                return switchTo(context, false);
            }

            // Shared by turnOn and turnOff; it changes only the static copy, not the stored flag,
            // prompts for a restart only when hasUsageRecord is true, and always returns true.
            private boolean switchTo(Context context, boolean toOn) {
                dataSaverOn = toOn;

                if (hasUsageRecord()) {
                    showRestartDialog(context);
                }
                return true;
            }

            @Override
            public boolean onSwitchChanged(Context context, LabFeatureHandler featureHandler, boolean toOn) {
                // turnOn and turnOff, run by the lab manager, prompt for the restart.
                FeatureLabManager.getInstance().setFeatureEnabled(context, getKey(), toOn);
                return true;
            }

            @Override
            public boolean onBigButtonClicked(LabFeatureHandler featureHandler, int targetVisibility) {
                // Ignored when hiding. A pending update takes priority; otherwise, since
                // isAvailable is false whenever hasUsageRecord is true, the download dialog shows
                // exactly when the flag is on and a usage record exists.
                if (targetVisibility != View.GONE) {
                    if (featureHandler.getFeatureItem().needUpdate()) {
                        showUpdateDialog(DataSaverFeature.this.context, featureHandler);
                    } else if (DataSaverFeature.isEnabled() && !DataSaverFeature.isAvailable()) {
                        if (hasUsageRecord()) {
                            showDownloadDialog(DataSaverFeature.this.context, featureHandler);
                        }
                    }
                }
                return true;
            }
        };
    }

    @Override
    public FeatureReporter getReporter() {
        // getReportString delegates to the static getLogString, while the short string depends
        // only on the stored flag.
        return new FeatureReporter() {
            @Override
            public String getKey() {
                return null;
            }

            @Override
            public String getReportString() {
                return getLogString();
            }

            @Override
            protected String getShortString() {

                if (DataSaverFeature.isEnabled()) {
                    return "d";
                }
                else {
                    return "e";
                }
            }
        };
    }

    /**
     * Writes the stored flag directly and leaves dataSaverOn untouched.
     */
    public static void enable(Context context) { FeatureLabManager.getInstance().setFeatureEnabled(context, "DATASAVE", true); }

    public static boolean isEnabled() {
        return FeatureLabManager.getInstance().isTurnedOn("DATASAVE");
    }

    /**
     * Clears DataSaverManager's daily flag first, then shows a non-cancelable restart prompt; only
     * the positive button restarts, and it casts the context to Activity, so any other context
     * type throws ClassCastException on that click.
     */
    public static void showRestartDialog(final Context context) {
        DataSaverManager.getInstance().clearDailyFlag();
        FeatureDialog dialog = new FeatureDialog();
        dialog.createDialogWithText(context,
                "데이터 세이버를 적용하려면\n앱을 종료한 후 다시 실행해야 합니다.\n지금 바로 재실행 하시겠어요?",
                "지금이 아니면 Back Key로 앱을 종료한 후\n다시 앱을 실행할 때 적용됩니다.",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == FeatureDialog.positiveButtonId) {
                            AppRestarter.restart((Activity) context);
                        }
                    }
                }).setCancelable(false);
        dialog.setButtonText(FeatureDialog.positiveButtonId, "바로 재실행");
        dialog.setButtonText(FeatureDialog.negativeButtonId, "다음에 하기");
        dialog.show();
    }

    public static boolean hasUsageRecord() {
        // True for any non-zero stored last-update-check time.
        return AppPreferences.getLong(R.string.pref_datasaver_last_update_check) != 0;
    }

    /**
     * All four must hold: an SDK above JELLY_BEAN_MR2, no usage record, the server-available
     * preference set, and more than 100 bytes counted by DataUsageTracker; a tracker total of
     * exactly 100 gives false.
     */
    public static boolean isAvailable() {
        return
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                && !hasUsageRecord()
                && AppPreferences.getBoolean(R.string.pref_datasaver_server_available).booleanValue()
                && DataUsageTracker.getInstance().getTotalBytes() > 100;
    }

    public static String getLogString() {

        // Quality stays 0 when the flag is off or the stored quality is none of the three mapped
        // values; the network label stays "none" unless isMeteredNetwork returns 0 or 1.
        String usageState = "none";
        int quality = 0;
        if (DataSaverFeature.isEnabled()) {
            // 저장된 품질값(10/50/70)을 로그용 단계(1/2/3)로 바꾼다
            switch (AppPreferences.getInt(R.string.pref_datasaver_recent_quality)) {
                case 10: quality = 1;
                    break;
                case 50: quality = 2;
                    break;
                case 70: quality = 3;
                    break;
                default:
                    break;
            }
        }
        switch (NetworkInfo.isMeteredNetwork()) {
            case 0: usageState = "WIFI"; break;
            case 1: usageState = NetworkInfo.getNetworkClass(); break;
            default:
                break;
        }

        // Example: flag on, stored quality 50, and isMeteredNetwork returning 0 give "
        // NLAB(dts_02;WIFI)", the leading space included.
        return String.format(" NLAB(dts_%02d;%s)", quality, usageState);
    }

    /**
     * The positive click rechecks the server domain, then builds a fresh controller and runs
     * onInitialize and onStart, so the reporter is registered and the switch shows the stored
     * flag.
     */
    void showDownloadDialog(final Context context, final LabFeatureHandler featureHandler) {
        FeatureDialog dialog = new FeatureDialog();
        dialog.createDialogWithSubtitle(context, R.string.lab_datasaver_download,
                R.string.lab_datasaver_mobile_warning,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSaverManager.getInstance().checkServerDomain();
                FeatureController controller = createCallback(context);
                controller.onInitialize(context, featureHandler);
                controller.onStart(context, featureHandler);
            }
        });

        // On a mobile connection the warning subtitle is styled and kept; on any other network it
        // is hidden. If the network lookup throws, the warning is kept as on mobile.
        try {
            if (NetworkInfo.getConnectedNetwork(AppHelper.getContext()).equals("MOBILE")) {
                dialog.setMessageStyle(15.0F, -13523457);
            } else {
                dialog.messageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            dialog.setMessageStyle(15.0F, -13523457);
        }

        dialog.setButtonText(FeatureDialog.positiveButtonId, "다운로드");
        dialog.show();
    }

    /**
     * Same layout as the download dialog, but the positive click only reruns onStart, so no
     * reporter is added again.
     */
    void showUpdateDialog(final Context context, final LabFeatureHandler featureHandler) {
        FeatureDialog dialog = new FeatureDialog();
        dialog.createDialogWithSubtitle(context, R.string.lab_datasaver_update,
                R.string.lab_datasaver_mobile_warning,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCallback(context).onStart(context, featureHandler);
            }
        });

        try {
            if (NetworkInfo.getConnectedNetwork(AppHelper.getContext()).equals("MOBILE")) {
                dialog.setMessageStyle(15.0F, -13523457);
            } else {
                dialog.messageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            dialog.setMessageStyle(15.0F, -13523457);
        }
        dialog.setButtonText(FeatureDialog.positiveButtonId, "업데이트");
        dialog.show();

    }

    /**
     * Notice with a single close button; its click listener does nothing.
     */
    public void showNotSupportedDialog(Context context) {

        FeatureDialog dialog = new FeatureDialog();
        dialog.createDialogWithText(
                context,
                "웹 엔진이 일시적으로 동작하지 않아 설정할 수 없습니다.",
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.setButtonText(FeatureDialog.negativeButtonId, "닫기");
        dialog.show();

    }
}
