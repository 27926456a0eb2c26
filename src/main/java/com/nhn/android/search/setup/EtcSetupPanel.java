/*
 * Builds the miscellaneous settings panel from its layout and reacts as each preference row is
 * bound or changed. One checkbox switches the quick-menu lab feature: the boolean preference, the
 * checkbox and the quick-menu service are kept in step. Switching it on needs two permissions,
 * requested through a SetupPermPopup that is created once when that checkbox is bound. When
 * pendingPermCheck is set, onResume re-checks those permissions after the user returns from
 * elsewhere; otherwise it reloads the checkbox from the stored flag. The title rows open other
 * setup screens.
 */
package com.nhn.android.search.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.lab.feature.cover.NaverLabCoverEditActivity;
import com.nhn.android.search.notice.NoticeDoc;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.setup.control.PreferenceGroup;
import com.nhn.android.search.setup.control.PreferenceView;
import com.nhn.android.search.setup.control.TitlePreference;
import com.nhn.android.search.ui.widget.quickmenu.QuickMenuController;

public class EtcSetupPanel extends PreferenceGroup {
    /**
     * Injected from the view with this id; onPreferenceBound hides it on unsupported devices and
     * refreshLabBadge sets its badge.
     */
    @DefineView(id = R.id.setup_etc_lab_title)
    private TitlePreference labTitle;

    /**
     * Stays null until the lab checkbox is bound, because showPermissionPopup is only called from
     * onPreferenceBound. onChildStateChanged and onResume use it after that point.
     */
    SetupPermPopup permPopup = null;
    /**
     * Read and cleared only in onResume. While it is true, the next resume re-checks permissions
     * instead of reloading the checkbox from preferences.
     */
    boolean pendingPermCheck = false;

    public EtcSetupPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A null argument falls back to a lookup by id, so onResume can pass whatever findViewById
     * returned. If the row is absent as well, nothing happens.
     */
    private void refreshLabCheckBox(CheckBoxPreference checkBoxPreference) {
        if (checkBoxPreference == null) {
            checkBoxPreference = (CheckBoxPreference) findViewById(R.id.setup_etc_lab_enable);
        }
        if (checkBoxPreference != null) {
            AppPreferences.getInstance();
            boolean labFeatures = AppPreferences.getBoolean(R.string.pref_key_use_quickmenu);
            checkBoxPreference.checkBox.setChecked(labFeatures);
        }
    }

    /**
     * Sets the checkbox, the stored flag and the running service together. It is called from the
     * popup's success listener and from onResume, where the checkbox may not yet show the new
     * state.
     */
    private void enableLabFeature() {
        ((CheckBoxPreference) findViewById(R.id.setup_etc_lab_enable)).checkBox.setChecked(true);
        AppPreferences.put(R.string.pref_key_use_quickmenu, Boolean.valueOf(true));
        QuickMenuController.startQuickMenuService();
    }

    /**
     * Mirror of enableLabFeature; onResume uses it when permissions are still missing and the
     * popup has already closed.
     */
    private void disableLabFeature() {
        ((CheckBoxPreference) findViewById(R.id.setup_etc_lab_enable)).checkBox.setChecked(false);
        AppPreferences.put(R.string.pref_key_use_quickmenu, Boolean.valueOf(false));
        QuickMenuController.stopQuickMenuService();
    }


    /**
     * Only builds the popup and does not display it; later calls reuse the existing instance. On
     * success the feature is enabled and the popup is dismissed with false, the same argument
     * onResume passes after granting.
     */
    private void showPermissionPopup() {
        if (permPopup == null) {
            SetupPermPopup.SetupPermission[] pers = new SetupPermPopup.SetupPermission[]{
                    SetupPermPopup.SetupPermission.UsageStat, SetupPermPopup.SetupPermission.DrawOverlay};
            permPopup = new SetupPermPopup(getContext(), pers);
            permPopup.setOnSuccessListener(new SetupPermPopup.OnSuccessListener() {
                @Override
                public void onSuccess(SetupPermPopup.SetupPermission permission) {
                    enableLabFeature();
                    permPopup.dismissPopup(false);
                }
            });
        }
    }

    @Override
    public void onChildStateChanged(View view, int viewId) {
        switch (viewId) {
            case R.id.setup_etc_lab_enable: {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) view;
                // The flag is not saved while permissions are missing. The feature is switched on
                // later by the popup's success listener or by onResume. Unchecking takes effect at
                // once.
                if (checkBoxPreference.checkBox.isChecked()) {
                    if (!permPopup.areAllPermissionsGranted()) {
                        permPopup.showPopup();
                    } else {
                        AppPreferences.put(R.string.pref_key_use_quickmenu, Boolean.valueOf(true));
                        QuickMenuController.startQuickMenuService();
                    }
                } else {
                    AppPreferences.put(R.string.pref_key_use_quickmenu, Boolean.valueOf(false));
                    QuickMenuController.stopQuickMenuService();
                }
                break;
            }
            case R.id.setup_etc_lab_title: {
                Intent intent = new Intent(getContext(), NaverLabActivity.class);
                intent.putExtra("extra_from_setting", true);
                getContext().startActivity(intent);
                break;
            }
            case R.id.setup_etc_lab_title_cover_edit: {
                Intent intent = new Intent(getContext(), NaverLabCoverEditActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 1);
                break;
            }
            case R.id.setup_etc_phonecare:
                getContext().startActivity(new Intent(getContext(), SetupPhoneCareActivity.class));
                break;
            case R.id.setup_etc_add_shortcut:
                getContext().startActivity(new Intent(getContext(), SetupAddShortcutActivity.class));
                break;
            case R.id.setup_tp_version:
                getContext().startActivity(new Intent(getContext(), SetupProgramInfoActivity.class));
                break;
        }
    }


    @Override
    protected void onPreferenceBound(PreferenceView view) {

        switch (view.getId()) {
            case R.id.setup_etc_lab_enable: {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) view;
                AppPreferences.getInstance();
                boolean labFeatures = AppPreferences.getBoolean(R.string.pref_key_use_quickmenu);
                checkBoxPreference.checkBox.setChecked(labFeatures);
                // Creating the popup at bind time means it exists before the user can tap the
                // checkbox.
                showPermissionPopup();
                break;
            }
            case R.id.setup_etc_lab_title: {
                boolean labSupported = DeviceUtils.isSupported();
                if (!labSupported) {
                    // The early return also skips refreshLabBadge, which would return anyway on an
                    // unsupported device.
                    labTitle.setVisibility(View.GONE);
                    return;
                }
                refreshLabBadge();
                break;
            }
            case R.id.setup_etc_lab_title_cover_edit: {
                boolean enableLabCover = DeviceUtils.isSupported();
                if (!enableLabCover) {
                    view.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Returns true only while the permission popup is on screen, and false when it was never
     * created.
     */
    public boolean hasPermissions() {
        if (permPopup != null) {
            if (permPopup.isPopupShowing()) {
                return true;
            }
        }
        return false;
    }

    public void dismissPermissionPopup() {
        if (permPopup != null) {
            permPopup.dismissPopup(true);
        }
    }

    /**
     * The badge depends on the received and saved lab revisions. With both at 3, hasNew is cleared
     * on the shared notice and no badge shows. With 3 received and 2 saved, the notice's own
     * hasNew decides. With both at 0, hasNew is left unchanged.
     */
    public void refreshLabBadge() {
        if (!DeviceUtils.isSupported()) {
            return;
        }
        NoticeManager noticeManager = NoticeManager.getInstance();
        NoticeDoc noticeDoc = noticeManager.getNotice();
        if (noticeDoc == null) {
            return;
        }

        int revLab = AppPreferences.getInstance().getInt("keyLabFeatureRecvRev", 0);
        int revSavedLab = AppPreferences.getInstance().getInt("keyLabFeatureSavedRev", 0);

        if (revLab == revSavedLab && revLab > 0) {
            noticeDoc.hasNew = false;
        }

        labTitle.setBadge(noticeDoc.hasNew ? PreferenceView.Badge.New : PreferenceView.Badge.None);
    }

    @Override
    public View onCreateView(Context context, AttributeSet attrs) {
        View view = inflateViewMaps(context, R.layout.setup_etc);
        rootView = (ViewGroup) view;
        hasHighlightedChild = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        CheckBoxPreference checkBoxPreference = ((CheckBoxPreference) findViewById(R.id.setup_etc_lab_enable));
        if (pendingPermCheck) {
            pendingPermCheck = false;
            // If every permission is granted, the popup closes and the feature is enabled. If some
            // are still missing and the popup is open, its list is refreshed so the user can
            // continue. If the popup is closed, the feature is switched off.
            if (permPopup.areAllPermissionsGranted()) {
                if (permPopup != null) {
                    permPopup.dismissPopup(false);
                }
                enableLabFeature();
            } else {
                if (permPopup != null && permPopup.isPopupShowing()) {
                    permPopup.refreshPermissions();
                } else {
                    disableLabFeature();
                }
            }
        } else {
            refreshLabCheckBox(checkBoxPreference);
        }
    }
}
