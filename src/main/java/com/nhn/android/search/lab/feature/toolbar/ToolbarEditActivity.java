/*
 * Runs the screen where the user edits which menu items sit on the toolbar and which go to the
 * overflow list, backed by a MenuEditLayout whose confirm and cancel callbacks drive every exit.
 * The save path depends on whether the "TOOLBAR" lab feature is already on. If it is, edits are
 * saved at once. If not, a dialog first offers to switch the feature on and then saves. Each exit
 * path funnels through finishWithResult, which may overwrite any numeric result already set with
 * RESULT_OK when the screen was opened with the "from" extra equal to "lab".
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuType;
import com.nhn.android.search.browser.menu.editor.MenuEditLayout;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.ToolbarLog;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

import java.util.List;

public class ToolbarEditActivity extends EffectActivity {

    MenuEditLayout toolbarView;
    boolean openedFromLab = false;
    /**
     * With changes pending, confirm asks before discarding them; with none it simply finishes,
     * reporting nothing saved.
     */
    MenuEditLayout.EditListener menuListener = new MenuEditLayout.EditListener() {
        @Override
        public void onConfirm(boolean hasDataChanged, List<MenuType> toolbarItems, List<MenuType> moreItems) {
            if (hasDataChanged) {
                showCancelDialog();
            } else {
                finishWithResult(false);
            }
            NClickTracker.getInstance().sendClick("cwt.close");
        }

        @Override
        public void onCancel(boolean hasDataChanged, List<MenuType> toolbarItems, List<MenuType> moreItems) {
            // When the feature is off, saving waits for the user to accept the switch-on dialog;
            // otherwise the result is 100 if something was saved and 200 if not.
            if(!FeatureLabManager.getInstance().isTurnedOn("TOOLBAR")){
                showSaveDialog(hasDataChanged, toolbarItems, moreItems);
            }else{
                boolean saved = saveMenuSettings(hasDataChanged, toolbarItems, moreItems);
                setResult(saved ? 100 : 200);
                finishWithResult(saved);
            }
            NClickTracker.getInstance().sendClick("cwt.ok");
        }
    };

    private void initView() {
        toolbarView = new MenuEditLayout(this);
        toolbarView.setListener(menuListener);
        setContentView(toolbarView);
    }

    private void handleIntent(Intent intent) {
        // Reset before reading so a later intent without the "lab" extra clears a flag set by an
        // earlier one.
        openedFromLab = false;
        if (intent != null) {
            String whereFrom = intent.getStringExtra("from");
            if ("lab".equals(whereFrom)) {
                openedFromLab = true;
            }
        }
    }

    private void finishWithResult(boolean hasDataChanged) {
        // RESULT_OK replaces any code set just before, so a lab caller sees RESULT_OK instead of
        // 100 or 101 whenever this is called with true.
        if (openedFromLab && hasDataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showSaveDialog(final boolean hasDataChanged, final List<MenuType> toolbarItems, final List<MenuType> moreItems) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.use_toolbar_msg);

        builder.setPositiveButton(R.string.use_toolbar_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both values are read before saveMenuSettings runs, so they describe what was
                // stored before this edit.
                boolean hasSaveData = CustomToolbarData.getInstance().hasSavedData();
                boolean isFirstTime = !AppPreferences.getInstance().getBoolean(R.string.keyToolbarCheckFinished) && !hasSaveData;

                FeatureLabManager.getInstance().setFeatureEnabled(ToolbarEditActivity.this, "TOOLBAR", true);

                boolean saved = saveMenuSettings(hasDataChanged, toolbarItems, moreItems);
                boolean hasChangedData = saved || hasSaveData;

                // Codes 101 and 201 mark a first-time switch-on, 100 and 200 a repeat one. For
                // example, a first use with no stored data and no change gives 201.
                if (isFirstTime) {
                    setResult(hasChangedData ? 101 : 201);
                } else {
                    setResult(hasChangedData ? 100 : 200);
                }
                finishWithResult(true);
                NClickTracker.getInstance().sendClick("cwt.on");
            }
        });
        builder.setNegativeButton(R.string.use_toolbar_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(false);
            }
        });
        builder.show();
    }

    private boolean saveMenuSettings(boolean hasMenuChanged, List<MenuType> toolbarItems, List<MenuType> moreItems) {

        boolean isDataChanged = false;

        // Only an actual change is written, but the toolbar log below is sent on every call,
        // changed or not.
        if (hasMenuChanged) {
            CustomToolbarData.getInstance().saveData(toolbarItems, moreItems);
            isDataChanged = true;
        }
        LabLogManager.getInstance().send(new ToolbarLog(toolbarItems, moreItems));

        return isDataChanged;
    }


    private void showCancelDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.use_toolbar_no_save_msg);

        builder.setPositiveButton(R.string.use_toolbar_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(false);
            }
        });
        // A null listener on the negative button just closes the dialog, leaving the user in the
        // editor with the edits intact.
        builder.setNegativeButton(R.string.use_toolbar_negative_button, null);
        builder.show();
    }

    @Override
    protected boolean onBackKeyPressed() {
        // Returning true consumes the back key so that discarding unsaved edits needs the dialog's
        // confirmation.
        if(toolbarView != null && toolbarView.hasMenuChanged()) {
            showCancelDialog();
            return true;
        }
        return super.onBackKeyPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        handleIntent(getIntent());
        // From Lollipop on, the window draws its own system-bar backgrounds and drops the
        // translucent status bar.
        if (DeviceUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is parsed before setIntent so that later getIntent calls return the same
        // intent that set openedFromLab.
        handleIntent(intent);
        setIntent(intent);
        super.onNewIntent(intent);
    }
}
