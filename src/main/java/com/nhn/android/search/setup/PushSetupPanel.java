/*
 * Settings panel for push notifications, the app badge, weather-location notifications and app
 * auto-update. Login state decides whether the push rows are enabled: updateLoginState sets the
 * views, and refreshPushState fetches the current push and badge flags asynchronously from
 * PushCoreAgent and feeds them to it. A Handler placed in PushCoreAgent's static callbackHandler
 * triggers that refresh whenever it receives a message. onPreferenceBound captures the row views,
 * and onAttachedToWindow uses them, so binding must happen first. The weather-location checkbox
 * asks checkPermissions before turning on, and logging out resets the rows to their disabled
 * state.
 */
package com.nhn.android.search.setup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.R;
import com.nhn.android.search.appdownloader2.AppUpdateReceiver;
import com.nhn.android.search.appdownloader2.AppUpdateService;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.setup.control.PreferenceGroup;
import com.nhn.android.search.setup.control.PreferenceView;
import com.nhn.android.search.setup.control.TitlePreference;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.AnimatedCheckBox;
import com.nhn.android.search.weather.WeatherNotiManager;

public class PushSetupPanel extends PreferenceGroup implements LoginEventListener {
    /**
     * Kept from the constructor; it is cast to Activity there, so the panel must be created in an
     * Activity context.
     */
    private Context context;
    private Activity activity;

    private CheckBoxPreference pushCheckBox;
    private CheckBoxPreference badgeCheckBox;

    private TitlePreference pushServiceTitle;
    private TitlePreference notiServiceTitle;

    private LoginManager loginManager;

    private AnimatedCheckBox locationCheckBox;
    private View locationView;
    private ImageView helpIcon;

    private PushSetupPanel.HelpDialog helpDialog;

    public PushSetupPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * If title is null, the default permission-check title resource is used. The negative button
     * has no listener, so cancel only closes the dialog.
     */
    public static void showConfirmDialog(final Context context, String title, DialogInterface.OnClickListener o) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setTitle(R.string.perm_check);
        }
        builder.setMessage(R.string.perm_check_dialog_msg);
        builder.setPositiveButton(R.string.perm_check_dialog_ok, o);
        builder.setNegativeButton(R.string.perm_check_dialog_cancel, null);
        builder.show();
    }


    /**
     * When logged in, the rows are enabled and the checkboxes take the fetched values. Otherwise
     * the rows are disabled and each shows the same fixed summary text, and the checkboxes keep
     * their previous state. The push-service title summary stays visible in both cases with
     * different text. All four row fields must already be bound, or this throws.
     */
    private void updateLoginState(boolean pushOn, boolean badgeOn) {
        if (loginManager != null && loginManager.isLoggedIn()) {
            badgeCheckBox.setEnabled(true);
            pushCheckBox.setEnabled(true);
            notiServiceTitle.setEnabled(true);
            pushServiceTitle.setEnabled(true);
            badgeCheckBox.summaryText2.setVisibility(View.GONE);
            pushCheckBox.summaryText2.setVisibility(View.GONE);
            notiServiceTitle.summaryView.setVisibility(View.GONE);
            pushServiceTitle.summaryView.setVisibility(View.VISIBLE);
            pushServiceTitle.summaryView.setText("소리, 진동, 에티켓 시간 등 설정");
            pushCheckBox.checkBox.setChecked(pushOn);
            badgeCheckBox.checkBox.setChecked(badgeOn);
        } else {
            badgeCheckBox.setEnabled(false);
            pushCheckBox.setEnabled(false);
            notiServiceTitle.setEnabled(false);
            pushServiceTitle.setEnabled(false);
            badgeCheckBox.summaryText2.setVisibility(View.VISIBLE);
            pushCheckBox.summaryText2.setVisibility(View.VISIBLE);
            notiServiceTitle.summaryView.setVisibility(View.VISIBLE);
            pushServiceTitle.summaryView.setVisibility(View.VISIBLE);
            badgeCheckBox.summaryText2.setText("로그인 후 설정");
            pushCheckBox.summaryText2.setText("로그인 후 설정");
            notiServiceTitle.summaryView.setText("로그인 후 설정");
            pushServiceTitle.summaryView.setText("로그인 후 설정");
        }
    }

    private void refreshPushState() {
        // Skipped while the login manager reports busy. Only the success callback is overridden,
        // so any other outcome leaves the rows as they were.
        if (!LoginManager.getInstance().isBusy()) {
            PushCoreAgent.getPushAllConfigData(new PushCoreAgent.PushCoreCallbackAdapter() {
                @Override
                public void OnRequestPushConfigDataSuccess(String pushConfig, String blackList, String badgeConfig,
                                                           boolean pushOn, boolean badgeOn) {
                    updateLoginState(pushOn, badgeOn);
                }
            });
        }
    }

    /**
     * Any message, whatever its what code, triggers a push-state refresh.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshPushState();
        }
    };


    /**
     * Each lookup goes through the location row's container. The checkbox shows whether weather
     * notifications are in use. The selected state of the inner item means the notification is
     * pinned against clearing, and the item is enabled only while the feature is in use.
     */
    private void setupLocationView() {
        locationCheckBox = (AnimatedCheckBox) findViewById(R.id.setup_location_agree).findViewById(com.nhn.android.login.R.id.checkbox);
        locationView = findViewById(R.id.setup_location_agree).findViewById(R.id.setup_location_agree_item);
        findViewById(R.id.setup_location_agree).findViewById(R.id.setup_push_location_bottom).setVisibility(View.VISIBLE);
        locationView.setVisibility(View.VISIBLE);
        locationView.setPadding(0, ScreenInfo.dp2px(8), 0, 0);

        locationCheckBox.setChecked(WeatherNotiManager.isUseWeatherNoti());
        locationView.setSelected(WeatherNotiManager.isNoClear());
        locationView.setEnabled(WeatherNotiManager.isUseWeatherNoti());

        updateHelpDescription();

        locationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked is the requested state. If
                // the permission checks fail, the box is unchecked again and the setting stays
                // off. Turning it off also removes existing weather notifications.
                boolean isChecked = locationCheckBox.isChecked();
                if (isChecked) {
                    if (checkPermissions()) {
                        locationView.setEnabled(true);
                        WeatherNotiManager.setUseWeatherNoti(true);
                    } else {
                        locationCheckBox.setChecked(false);
                    }
                } else {
                    locationView.setEnabled(false);
                    WeatherNotiManager.setUseWeatherNoti(false);
                    WeatherNotiManager.removeAll(getContext());
                }
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the pinned state and stores it, then rebuilds the accessibility
                // description so it matches.
                boolean isChecked = locationView.isSelected();
                locationView.setSelected(!isChecked);
                WeatherNotiManager.setNoClear(!isChecked);
                updateHelpDescription();
            }
        });
    }

    private void updateHelpDescription() {
        // Fixed prefix text followed by a selected or not-selected word taken from the stored
        // pinned flag.
        locationView.setContentDescription("현재 날씨 알림 삭제되지 않게 고정. 체크 박스, " +
                (WeatherNotiManager.isNoClear() ? "선택됨" : "선택 안 됨")
        );
    }

    /**
     * Opens the system location-source settings and unchecks the box. After enabling location, the
     * user has to tick it again, which runs checkPermissions again.
     */
    private DialogInterface.OnClickListener locationDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent locationOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(locationOptionsIntent);
            locationCheckBox.setChecked(false);
        }
    };

    private void setupHelpButton() {
        helpIcon = (ImageView) findViewById(R.id.setup_location_agree).findViewById(R.id.setup_push_theme_help);
        helpIcon.setVisibility(View.VISIBLE);
        helpIcon.setClickable(true);
        helpIcon.setBackgroundResource(R.drawable.selector_ly_btn_setting_help_ripple);
        helpIcon.setOnClickListener(helpClickListener);

        // The dialog is built once here and reused on every tap of the help icon.
        helpDialog = new PushSetupPanel.HelpDialog(context);
        helpDialog.setCancelable(true);
    }

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            helpDialog.show();
        }
    };

    private class HelpDialog extends Dialog {
        public HelpDialog(Context context) {
            super(context);
            this.setContentView(R.layout.push_help_dialog);
        }
    }

    /**
     * Logs an on or off click, then saves the config as "Y" or "N". The empty success callback
     * leaves the checkbox as the user set it.
     */
    private void setUseBadgeNoti(boolean useBadgeNoti) {
        String value;
        if (useBadgeNoti) {
            NClickTracker.getInstance().sendClick("stt.bdgon");
            value = "Y";
        } else {
            NClickTracker.getInstance().sendClick("stt.bdgoff");
            value = "N";
        }
        PushCoreAgent.saveBadgeNotiConfig(true, value,
                new PushCoreAgent.PushCoreCallbackAdapter() {
                    @Override
                    public void OnSavePushOnOffStateSuccess() {
                    }
                });
    }

    /**
     * Logs the click, then asks PushCoreAgent to activate or deactivate the device token. The
     * callbacks set the final checkbox state: success keeps the requested value and failure
     * reverts it.
     */
    private void setUsePushNoti(boolean state) {
        if (state) {
            NClickTracker.getInstance().sendClick("stt.pshon");
            PushCoreAgent.activatePushDeviceToken(true, new PushCoreAgent.PushCoreCallbackAdapter() {
                @Override
                public void OnActivatePushDeviceTokenSuccess() {
                    pushCheckBox.checkBox.setChecked(true);
                }

                @Override
                public void OnActivatePushDeviceTokenFail(String errorCode) {
                    pushCheckBox.checkBox.setChecked(false);
                }
            });
        } else {

            NClickTracker.getInstance().sendClick("stt.pshoff");
            PushCoreAgent.inActivatePushDeviceToken(true, new PushCoreAgent.PushCoreCallbackAdapter() {
                @Override
                public void OnInActivatePushDeviceTokenSuccess() {
                    pushCheckBox.checkBox.setChecked(false);
                }

                @Override
                public void OnInActivatePushDeviceTokenFail(String errorCode) {
                    pushCheckBox.checkBox.setChecked(true);
                }
            });
        }
    }

    public void registerHandler() {
        // The field is static, so only the most recently registered panel's handler receives
        // PushCoreAgent messages.
        PushCoreAgent.callbackHandler = handler;
    }

    public void unregisterHandler() {
        PushCoreAgent.callbackHandler = null;
    }

    /**
     * Three outcomes. If location agreement is missing, a confirm dialog whose OK only dismisses
     * is shown and false is returned. If the location service is off, a settings dialog is shown
     * and false is returned. Otherwise true is returned.
     */
    public boolean checkPermissions() {
        if (!AppPreferences.getInstance().isLocationAgreed()) {
            PushSetupPanel.showConfirmDialog(getContext(), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
        } else if (!LocationUtils.isLocationServiceEnabled(context)) {
            AlertDialog.Builder dialog = DialogManager.createLocationSettingDialog(context, locationDialogListener, null);
            dialog.setTitle(R.string.perm_check);
            dialog.show();
            return false;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Acts only when agreement has been withdrawn and weather notifications are on; null counts as
     * off. It then shows a toast, unchecks the box, turns the feature off and removes existing
     * notifications.
     */
    public void handleLocationAgreementOff() {
        if (!AppPreferences.getInstance().isLocationAgreed()) {
            Boolean isUse = WeatherNotiManager.isUseWeatherNoti();
            if (isUse == null || !isUse)
                return;

            Toast.makeText(getContext(), R.string.permission_check_alert_fail, Toast.LENGTH_LONG).show();
            locationCheckBox.setChecked(false);

            WeatherNotiManager.setUseWeatherNoti(false);
            WeatherNotiManager.removeAll(getContext());
        }
    }

    /**
     * Null checks make this callable before setupLocationView has run.
     */
    public void updateLocationView() {
        if (locationCheckBox != null)
            locationCheckBox.setChecked(WeatherNotiManager.isUseWeatherNoti());
        if (locationView != null)
            locationView.setEnabled(WeatherNotiManager.isUseWeatherNoti());
    }

    public OnLocationAgreementOffListener getOnLocationAgreementOffListener() {
        return new OnLocationAgreementOffListener() {
            @Override
            public void onLocationAgreementOff() {
                handleLocationAgreementOff();
            }
        };
    }

    public interface OnLocationAgreementOffListener {
        public void onLocationAgreementOff();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 7 is the request code both notification-service screens are launched with. Every
        // code returns true.
        switch (requestCode) {
            case 7:
                refreshPushState();
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loginManager != null) {
            loginManager.addLoginEventListener(this);
        }
        // Shows the rows disabled at once, before the asynchronous fetch in refreshPushState
        // updates them.
        updateLoginState(false, false);
        refreshPushState();
        setupLocationView();
        setupHelpButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loginManager != null) {
            loginManager.removeLoginEventListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onChildStateChanged(View view, int viewId) {

        switch (viewId) {
            case R.id.setup_push_receive_noti: {
                setUsePushNoti(pushCheckBox.checkBox.isChecked());
                break;
            }
            case R.id.setup_push_badge_change_noti: {
                setUseBadgeNoti(badgeCheckBox.checkBox.isChecked());
                break;
            }
            case R.id.setup_push_option_noti_service: {
                Intent intent = new Intent(context, SetupNotiServiceActivity.class);
                intent.putExtra("extra_fromsetting", true);
                ((Activity) context).startActivityForResult(intent, 7);
                break;
            }

            case R.id.setup_push_option_push_service: {
                Intent intent = new Intent(context, SetupPushNotiServiceActivity.class);
                intent.putExtra("extra_fromsetting", true);
                ((Activity) context).startActivityForResult(intent, 7);
                break;
            }

            case R.id.setup_push_option_help: {
                Intent intent = new Intent(context, SetupPushNotiHelpActivity.class);
                intent.setData(Uri.parse("https://help.portal.example/mobile/app/notification.html"));
                context.startActivity(intent);
                break;
            }

            case R.id.setup_push_option_auto_update_app: {
                // Checking broadcasts the registration action. Unchecking clears the stored
                // trigger time and cancels any alarm whose PendingIntent targets AppUpdateService
                // with request code 0.
                boolean checked = ((CheckBoxPreference) view).getChecked();
                AppPreferences.getInstance().setAutoUpdateApp(checked);
                if (checked) {
                    context.sendBroadcast(new Intent("com.nhn.android.action.NOTI_APP_REGISTER"));
                } else {
                    AppUpdateReceiver.clearTriggerTime(context);
                    AlarmManager alarmManager = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(PendingIntent.getService(context, 0, new Intent(
                            context, AppUpdateService.class), PendingIntent.FLAG_CANCEL_CURRENT));
                }
                break;
            }


        }
    }

    @Override
    protected void onPreferenceBound(PreferenceView view) {

        switch (view.getId()) {
            case R.id.setup_push_receive_noti: {
                // Each bound row starts unchecked until refreshPushState supplies the real values.
                this.pushCheckBox = (CheckBoxPreference) view;
                this.pushCheckBox.checkBox.setChecked(false);
                break;
            }
            case R.id.setup_push_badge_change_noti: {
                this.badgeCheckBox = (CheckBoxPreference) view;
                this.badgeCheckBox.checkBox.setChecked(false);
                break;
            }

            case R.id.setup_push_option_noti_service: {
                this.notiServiceTitle = (TitlePreference) view;
                break;
            }

            case R.id.setup_push_option_push_service: {
                this.pushServiceTitle = (TitlePreference) view;
                break;
            }


        }
    }

    @Override
    public View onCreateView(Context context, AttributeSet attrs) {
        View view = inflateViewMaps(context, R.layout.setup_push);
        rootView = (ViewGroup) view;
        // Gets the login manager here so that onAttachedToWindow and updateLoginState can check
        // login state.
        loginManager = LoginManager.getInstance();
        loginManager.addLoginEventListener(this);
        hasHighlightedChild = true;
        return view;
    }

    @Override
    public void onLoginEvent(int type, String message) {
        switch (type) {
            case LoginManager.EVENT_LOGOUT:
                // Only a logout with the message "success" resets the rows. Any other event type
                // is ignored here.
                if (message.equals("success")) {
                    updateLoginState(false, false);
                }
                break;
        }
    }
}
