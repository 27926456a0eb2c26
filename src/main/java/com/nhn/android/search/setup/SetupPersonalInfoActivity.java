/*
 * Shows the internet-usage-record settings screen: a scrollable list of preference rows between
 * two dividers, built from a layout by an inner PreferenceGroup. The group enables rows or hides
 * their arrows as they are bound, and turns row changes into actions. Those actions are toggling
 * secret keyword mode, clearing cookies or history after a confirm dialog, opening the
 * recorded-URL screen, and requesting storage permission before the capture-search screen.
 * historyDeleteView is found after the screen entry is added and, in onResume, enabled only while
 * history has entries. A successful result from the recorded-URL screen is passed back to this
 * screen's caller, and this screen then closes.
 */
package com.nhn.android.search.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.setup.control.PreferenceGroup;
import com.nhn.android.search.setup.control.PreferenceView;
import com.nhn.android.search.setup.control.TitlePreference;
import com.nhn.android.search.shortcut.RecordedURLActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.system.RuntimePermissionCallbackAdapter;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.android.widget.StackedViewActivity;

/**
 * 인터넷 사용 기록
 */
public class SetupPersonalInfoActivity extends StackedViewActivity {

    /**
     * Row that deletes all history; null until onCreate finds it, and checked for null before each
     * use.
     */
    public View historyDeleteView;
    /**
     * Set to this activity in onCreate; the group's intents and the cookie dialog use it, so it
     * must be set before the group is created.
     */
    private Context context;

    private class PersonalInfoPreferenceGroup extends PreferenceGroup {

        public PersonalInfoPreferenceGroup(Context context) {
            super(context);
        }

        @Override
        protected void onPreferenceBound(PreferenceView preference) {
            switch (preference.getId()) {
                case R.id.secretKeywordSettingPanel:
                    boolean enableValue;
                    if(FeatureLabManager.getInstance().isTurnedOn("SECRET")){
                        enableValue = false;
                    } else{
                        enableValue = true;
                    }
                    preference.setEnabled(enableValue);
                    break;
                case R.id.historyDelete:
                case R.id.kieDelete:
                    ((TitlePreference)preference).setArrowVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public View onCreateView(Context context) {
            // The inflated panel is also kept as the group's rootView.
            View view = inflateViewMaps(context, R.layout.setup_personal_info_panel);
            rootView = (ViewGroup)view;
            return view;
        }

        @Override
        public void onChildStateChanged(View childInView, int viewId) {
            // viewId is the id of the row that changed, not a value.
            switch (viewId) {
                case R.id.secretKeywordSettingPanel:
                    // The secret keyword row is a CheckBoxPreference; its new checked state is
                    // written straight to the app preference.
                    boolean check = ((CheckBoxPreference)childInView).getChecked();
                    AppPreferences.getInstance().setSecretKeywordEnabled(check);
                    break;
                case R.id.kieDelete:
                    showClearDialog();
                    break;
                case R.id.historyDelete:
                    clearHistory();
                    break;
                case R.id.recorded_url:
                    Intent intent = new Intent(context, RecordedURLActivity.class);
                    intent.putExtra("extra_fromsetting", true);
                    // Request code 1 is the one onActivityResult matches to pass the result on.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.capture_setting_panel: {
                    // The capture screen opens only from onAccept; no other callback is overridden
                    // here, so a refusal leads to no action in this class.
                    RuntimePermissions.requestStorage(SetupPersonalInfoActivity.this, new RuntimePermissionCallbackAdapter() {
                        @Override public void onAccept() {
                            Intent intent = new Intent(context, SetupCaptureSearchActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
            }
        }
    }

    private View createDivider() {
        ImageView divider = new ImageView(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(0.5f)));
        divider.setBackgroundColor(Color.parseColor("#e0e0e0"));
        return divider;
    }

    /**
     * Asks for confirmation only when history has at least one entry. On confirm it clears all
     * history, disables the delete row and logs "sif.hdelall". An exception from the count or the
     * dialog is swallowed, so the screen stays open.
     */
    private void clearHistory() {
        try {
            if (HistoryDatabaseManager.getInstance().getHistoryCount() > 0) {
                HistoryDatabaseManager.showConfirmDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HistoryDatabaseManager.getInstance().clearAll();

                        if (historyDeleteView != null) {
                            historyDeleteView.setEnabled(false);
                        }

                        NClickTracker.getInstance().sendClick("sif.hdelall");
                    }
                });
            }
        }
        catch (Exception ex) {
            //pass
        }

    }

    /**
     * The positive button logs "sif.kiedel" and resets the search cookies; the negative button
     * only closes the dialog.
     */
    private void showClearDialog()
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setIcon(android.R.drawable.ic_dialog_alert);
        ab.setIconAttribute(android.R.attr.alertDialogIcon);
        ab.setTitle(R.string.personal_info_clear_cookie_title);
        ab.setMessage(R.string.personal_info_clear_cookie_msg);

        ab.setPositiveButton(R.string.personal_info_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NClickTracker.getInstance().sendClick("sif.kiedel");
                SearchCookieManager.getInstance().resetCookies();

            }
        });

        ab.setNegativeButton(R.string.personal_info_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        ab.create();
        ab.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1 is forwarded to the caller before finishing; other
        // OK results are dropped without reaching super, and non-OK results go to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceStats) {
        super.onCreate(savedInstanceStats);

        if (savedInstanceStats != null) {
          Logger.d("devlog", "savedInstanceStats is not null, 인터넷사용기록");
        }

        context = this;

        StackedViewActivity.TitleBarLayout title = new StackedViewActivity.TitleBarLayout(this);

        title.setTitleText("인터넷 사용 기록", 13);
        title.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NClickTracker.getInstance().sendClick("sif.back");
                finish();
            }
        });

        ScrollView scrollView = new ScrollView(SetupPersonalInfoActivity.this);
        scrollView.setBackgroundColor(getResources().getColor(R.color.setup_personal_bg));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, ScreenInfo.dp2px(30f), 0, 0);

        container.addView(createDivider());

        PreferenceGroup group = new PersonalInfoPreferenceGroup(this);
        container.addView(group);

        container.addView(createDivider());

        scrollView.addView(container);

        addEntry("SetupPersonalInfoPanel", title, scrollView, null);

        // Looked up only after the group is added to the screen with addEntry; if it is not found,
        // it stays null and the null checks skip it.
        historyDeleteView = findViewById(R.id.historyDelete);

    }

    @Override
    protected void onResume() {
        // Recomputed on every resume, so the row reflects history cleared or added while the
        // screen was hidden; a failing count disables the row.
        super.onResume();

        boolean enable;
        // 기록 버튼의 enable 조정
        try {
            int count = HistoryDatabaseManager.getInstance().getHistoryCount();
            enable = count > 0 ? true : false;
        }
        catch (Exception e) {
            enable = false;
        }

        if (historyDeleteView != null) {
            historyDeleteView.setEnabled(enable);
        }
    }




}
