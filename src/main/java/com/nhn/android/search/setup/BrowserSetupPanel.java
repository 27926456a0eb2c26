/*
 * The browser section of the settings screen, covering the default-browser checkbox, the web
 * engine toggle, text zoom, data saver and the cookie row. onCreateView inflates the layout and
 * either wires or hides the web engine row. When the current WebView is the engine, it also
 * creates a loader whose startDownload callback reveals an update button. PreferenceGroup reports
 * bindings and child state changes through onPreferenceBound and onChildStateChanged, which are
 * routed by view id. Web engine toggles pass through confirmation dialogs and always end in
 * setUseWebEngineChecked, which keeps the row's selected state and its checkbox together. Turning
 * the engine off may first disable dependent lab features, then restarts to home.
 */
package com.nhn.android.search.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.R;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.browser.BrowserUtils;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.setup.control.PreferenceGroup;
import com.nhn.android.search.setup.control.PreferenceView;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.AnimatedCheckBox;
import com.nhn.android.search.ui.common.AppRestarter;
import com.nhn.android.search.ui.webengine.WebEngineChecker;
import com.nhn.android.search.ui.webengine.WebEngineHelper;
import com.nhn.android.search.ui.webengine.WebEngineLoader;
import com.nhn.android.search.ui.webengine.WebEngineUpdateService;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebEngine;

public class BrowserSetupPanel extends PreferenceGroup {

    /**
     * This is the constructor's context. It is cast to Activity for the web engine paths and to
     * SetupActivity in setDefaultBrowser, so the panel must live inside such an activity.
     */
    private Context context;

    @DefineView(id = R.id.cb_default_browser)
    CheckBoxPreference defaultBrowserPreference;

    @DefineView(id = R.id.setup_date_saver)
    CheckBoxPreference dataSaverPreference;

    /**
     * Created only when onCreateView's WebEngine check passes. setupClickListener uses it, and
     * that method is reached only through this loader's own callback.
     */
    WebEngineLoader webEngineLoader = null;

    /**
     * Its selected state is the stored toggle value; clicks compute the requested state as its
     * negation.
     */
    View webEngineRow;

    public BrowserSetupPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private boolean busy = false;

    private ProgressDialog progressDialog = null;

    @Override
    public View onCreateView(Context context, AttributeSet atts) {
        View view = inflateViewMaps(context, R.layout.layout_section_browser);
        rootView = (ViewGroup)view;

        webEngineRow = findViewById(R.id.setup_use_webengine);

        // When the engine is unsupported the row is hidden, but it is still looked up below, so
        // the layout must contain it either way.
        if (SystemInfo.canUseNaverWebEngine()) {
            // The stored preference sets the starting selection of both the row and its checkbox.
            setUseWebEngineChecked(AppPreferences.getBoolean(R.string.key_use_webengine));

            AnimatedCheckBox animatedCheckBox = (AnimatedCheckBox) webEngineRow.findViewById(R.id.checkbox);

            animatedCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The target is derived from the row's selection rather than the checkbox,
                    // matching the path through onChildStateChanged.
                    boolean isActivated = !webEngineRow.isSelected();
                    confirmWebEngineChange(isActivated);
                }
            });
        } else {
            webEngineRow.setVisibility(View.GONE);
        }

        View updateButton = webEngineRow.findViewById(R.id.setup_use_webengine_update_layout);
        // The update button stays hidden until setupClickListener reveals it for a selected row.
        updateButton.setVisibility(View.GONE);

        SearchCookieManager.getInstance().getSyncManager().sync();

        if (WebEngine.isNaverWebView()) {
            webEngineLoader = new WebEngineLoader();
            webEngineLoader.setListener(new WebEngineHelper.WebEngineListener() {
                @Override
                public void startDownload(String packageName, String url) {
                    setupClickListener(packageName, url);
                }

                @Override
                public void onError(String desc) {

                }
            });
        }
        return view;
    }

    /**
     * Shared between downloads. Its url and package are overwritten only when a url is given, so a
     * null url reuses the previous values.
     */
    WebEngineHelper webEngineHelper = new WebEngineHelper();

    void startWebEngineDownload(String packageName, String url) {

        // A missing engine starts the update service, resets engine settings and downloads through
        // the helper; an available engine only shows the download dialog.
        if (!WebEngineChecker.isAvailable()) {
            WebEngineUpdateService.startUpdate();

            // 설정 초기화
            WebEngineHelper.resetWebEngine(AppHelper.getContext());


            if (url != null) {
                webEngineHelper.downloadUrl = url;
                webEngineHelper.packageName = packageName;
            }

            // Only onError is handled, with a toast; startDownload is a no-op here.
            webEngineHelper.download((Activity) getContext(), new WebEngineHelper.WebEngineListener() {
                @Override
                public void startDownload(String packageName, String url) {

                }

                @Override
                public void onError(String desc) {
                    Toast.makeText(context, context.getString(R.string.webengine_download_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            WebEngineHelper.showDownloadDialog((Activity) getContext(), true);
        }
    }

    @Override
    protected void onPreferenceBound(PreferenceView target) {

        Integer targetId = target.getId();
        switch (targetId) {
            case R.id.cb_default_browser:
                CheckBoxPreference pref = (CheckBoxPreference) target;
                // The checkbox shows the real system default at bind time, not a stored
                // preference.
                pref.checkBox.setChecked(BrowserUtils.isSearchAppDefaultBrowser(context));
                break;
            case R.id.setup_row_cookie_setting:
                // The cookie row stays visible only when SystemInfo.isFixInKK() is true.
                if (!SystemInfo.isFixInKK()) {
                    target.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onChildStateChanged(View v, int viewId) {

        switch (viewId) {
            case R.id.cb_default_browser:
                AnimatedCheckBox checkBox = ((CheckBoxPreference)v).checkBox;
                // The click's toggled state is cleared without animation, and setDefaultBrowser
                // then sets the checkbox from the system's answer.
                checkBox.setSmooth(false);
                // 체크 풀기
                checkBox.setChecked(false);
                checkBox.setSmooth(true);

                setDefaultBrowser((CheckBoxPreference) v);
                break;
            case R.id.setup_use_webengine:
                boolean isSelected = !webEngineRow.isSelected();
                confirmWebEngineChange(isSelected);
                break;
            case R.id.cb_enablezoom_webview:
                // A static field, so the zoom choice is shared by every InAppBrowserFragment
                // reading it.
                InAppBrowserFragment.textZoom = ((CheckBoxPreference) v).getChecked();
                break;
            case R.id.setup_date_saver:
                boolean enabled = ((CheckBoxPreference) v).getChecked();
                // Data saver is stored through the lab manager; onPanelShown reads it back through
                // DataSaverFeature.
                FeatureLabManager.getInstance().setFeatureEnabled(context, "DATASAVE", enabled);
                break;
            default:
                break;
        }

    }

    private void confirmWebEngineChange(final boolean isActivated) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (isActivated) {
            try {
                if (!WebEngineChecker.isAvailable()) {
                    // Mobile data without wifi selects the cellular warning. For example, with the
                    // engine missing, data on and wifi off, the message is
                    // alert_update_webengine_3g.
                    if (NetworkState.isDataConnected(context) && !NetworkState.isWifiConnected(context)) {
                        dialogBuilder.setMessage(R.string.alert_update_webengine_3g);
                    } else {
                        dialogBuilder.setMessage(R.string.alert_update_webengine);
                    }
                } else {
                    dialogBuilder.setMessage(R.string.alert_activate_webengine);
                }
            } catch (Exception e) {
                if (!WebEngineChecker.isAvailable()) {
                    dialogBuilder.setMessage(R.string.alert_update_webengine);
                } else {
                    dialogBuilder.setMessage(R.string.alert_activate_webengine);
                }
            }
            // The click stat is sent when the dialog is built, before the user answers.
            NClickTracker.getInstance().sendClick("stt.xwalkon");
        } else {
            dialogBuilder.setMessage(R.string.alert_deactivate_webengine);
            NClickTracker.getInstance().sendClick("stt.xwalkoff");
        }

        dialogBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isActivated) {
                    // The download flag is true only while the engine is not yet available.
                    WebEngineHelper.setEnabledAndDownload(BrowserSetupPanel.this.context, !WebEngineChecker.isAvailable());
                }
                else {
                    confirmDisableWebEngine();
                }
                // The row takes the requested state at once. When disabling,
                // confirmDisableWebEngine's cancel paths may set it back to on.
                setUseWebEngineChecked(isActivated);
            }
        });

        dialogBuilder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Because isActivated is the negation of the row's old selection, this restores
                // the state from before the click.
                setUseWebEngineChecked(!isActivated);
            }
        });

        // Non-cancelable, so only the two buttons can close it, and each sets the row's state.
        dialogBuilder.setCancelable(false);

        dialogBuilder.create().show();
    }

    /**
     * 웹엔진을 끄기 전에, 웹엔진이 필요한 실험실 기능이 켜져 있으면 해제 여부를 묻는다.
     */
    private void confirmDisableWebEngine() {
        final boolean fontEnabled = FeatureLabManager.getInstance().isTurnedOn("FONT");
        final boolean secretEnabled = FeatureLabManager.getInstance().isTurnedOn("SECRET");
        final boolean dataSaverEnabled = DataSaverFeature.isEnabled();

        // With no dependent feature on, the engine is turned off and the app restarts without
        // asking.
        if (!fontEnabled && !secretEnabled && !dataSaverEnabled) {
            WebEngineHelper.setEnabled((Activity) context, false);
            AppRestarter.restartToHome((Activity) context, true);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            // Enabled feature labels are joined by ", " in a fixed order; for example, font and
            // data saver give two labels with one separator.
            StringBuilder features = new StringBuilder();
            if (fontEnabled) {
                features.append("글꼴");
            }
            if (secretEnabled) {
                if (features.length() > 0) {
                    features.append(", ");
                }
                features.append("시크릿모드");
            }
            if (dataSaverEnabled) {
                if (features.length() > 0) {
                    features.append(", ");
                }
                features.append("데이터 세이버");
            }
            String featureNames = features.toString();
            // The joined labels fill the format placeholder in setup_disable_features_msg.
            dialogBuilder.setMessage(String.format(context.getString(R.string.setup_disable_features_msg), featureNames));
            dialogBuilder.setPositiveButton("해제", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the features that were on are turned off, then the engine is disabled
                    // and the app restarts to home.
                    if (fontEnabled) {
                        FeatureLabManager.getInstance().setFeatureEnabled(context, "FONT", false);
                    }
                    if (secretEnabled) {
                        FeatureLabManager.getInstance().setFeatureEnabled(context, "SECRET", false);
                    }
                    if (dataSaverEnabled) {
                        FeatureLabManager.getInstance().setFeatureEnabled(context, "DATASAVE", false);
                    }
                    WebEngineHelper.setEnabled((Activity) context, false);
                    AppRestarter.restartToHome((Activity) context, true);
                }
            });
            dialogBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both the negative button and a cancel set the row back to on, undoing the
                    // off state set earlier by the confirm dialog.
                    setUseWebEngineChecked(true);
                }
            });
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setUseWebEngineChecked(true);
                }
            });
            dialogBuilder.create().show();
        }
    }

    public void onPanelHidden() {

    }

    /**
     * Every toggle outcome goes through here, so the row's selection and the checkbox cannot drift
     * apart.
     */
    private void setUseWebEngineChecked(boolean isActivated) {
        webEngineRow.setSelected(isActivated);
        AnimatedCheckBox animatedCheckBox = (AnimatedCheckBox) webEngineRow.findViewById(R.id.checkbox);
        animatedCheckBox.setChecked(isActivated);
    }

    private void setDefaultBrowser(CheckBoxPreference cbPreference) {
        // When the app is already default, Marshmallow and later keep it checked and show a
        // failure popup. Earlier versions try a reset, unchecking on success and staying checked
        // on failure.
        if (BrowserUtils.isSearchAppDefaultBrowser(context)) {
            if (SystemInfo.isMoreThanMarshmallow()) {
                cbPreference.checkBox.setChecked(true);
                ((SetupActivity)context).showDefaultBrowserFailWithResource("com.nhn.android.search", SetupDefaultBrowserFailPopup.PopupResource.MM_MORE);
            } else {
                if (BrowserUtils.resetDefaultBrowser(context, true)) {
                    cbPreference.checkBox.setChecked(false);
                    Toast.makeText(context, context.getText(R.string.browser_default_browser_reset), Toast.LENGTH_LONG).show();
                } else {
                    cbPreference.checkBox.setChecked(true);
                }
            }
            NClickTracker.getInstance().sendClick("stt.bwsoff");
        } else {
            ComponentName cn = BrowserUtils.getDefaultBrowser(context);
            // No current default, or one with an empty package name, shows the main popup;
            // otherwise the failure popup names the current default's package.
            if (cn == null || TextUtils.isEmpty(cn.getPackageName())) {
                ((SetupActivity)context).showMainPopup();
            } else {
                ((SetupActivity)context).showDefaultBrowserFail(cn.getPackageName());
            }
            NClickTracker.getInstance().sendClick("stt.bwson");
        }
    }

    void setupClickListener(final String packageName, final String url) {

        // The button is revealed only if the row is selected when the loader calls back; the click
        // pauses the loader before downloading with the captured package and url.
        if (webEngineRow.isSelected()) {
            View updateButton = webEngineRow.findViewById(R.id.setup_use_webengine_update_layout);
            updateButton.setVisibility(View.VISIBLE);
            View updateButtonText = webEngineRow.findViewById(R.id.setup_use_webengine_update_text);
            updateButtonText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    webEngineLoader.onPause();

                    startWebEngineDownload(packageName, url);
                }
            });
        }
    }

    public void onPanelShown() {
        // The lab page turns the feature on and off as well: the row shows the feature's state.
        dataSaverPreference.setChecked(DataSaverFeature.isEnabled());
        dataSaverPreference.refreshState();
    }

    public void refreshDefaultBrowserState() {
        // Updates only on Marshmallow and later, and only after the preference has been bound.
        if (SystemInfo.isMoreThanMarshmallow() && defaultBrowserPreference != null) {
            boolean isDefaultBrowser = BrowserUtils.isSearchAppDefaultBrowser(context);
            defaultBrowserPreference.checkBox.setChecked(isDefaultBrowser);
        }
    }
}
