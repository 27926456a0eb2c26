/*
 * Screen for creating a custom section from a name and a URL or search word, optionally prefilled
 * by tapping a suggestion in the grid. onCreate sets the layout, then initViews finds every view
 * and wires the input filters, click listeners and grid. OK requires both fields and normalizes
 * the URL; input a WebView cannot load becomes a keyword and a search URL. It then runs the block
 * check and adds the panel. On success it returns the title and panel id as the activity result
 * and logs the addition. Back finishes at once if a field is empty, and otherwise asks for
 * confirmation first.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.NaverLabMySectionAddDeleteLog;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.edit.add.CustomScrollView;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

public class MySectionSettingActivity extends EffectActivity {
    /**
     * Takes focus away from the edit fields so the soft keyboard can be hidden.
     */
    View focusHolderView;

    View unusedView;
    View emptyView;
    View backButton;
    View okButton;
    CustomScrollView scrollView;
    MySectionSettingEditText nameEdit;
    MySectionSettingEditText urlEdit;
    MySectionGridView gridView;

    MySectionGridAdapter gridAdapter;
    /**
     * Title of the most recently tapped grid suggestion, sent with the add log. It stays null when
     * no suggestion was tapped and is not updated when the user edits the name afterwards.
     */
    String lastTitle;

    private void initViews() {
        focusHolderView = findViewById(R.id.focusHolderView);
        // Tapping outside the fields hides the keyboard.
        focusHolderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        unusedView = findViewById(R.id.unused_svg_view);
        emptyView = findViewById(R.id.empty);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClicked();
                NClickTracker.getInstance().sendClick("mys.back");
            }
        });

        okButton = (View) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOkClicked();
                NClickTracker.getInstance().sendClick("mys.ok");
            }
        });

        scrollView = (CustomScrollView) findViewById(com.nhn.android.login.R.id.scrollView);
        // Any scroll, including the scrollTo after a grid tap, hides the keyboard.
        scrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                hideKeyboard();
            }
        });

        nameEdit = (MySectionSettingEditText) findViewById(R.id.name_edit);
        nameEdit.setLeftDrawableResId(R.drawable.full_ic_785);
        nameEdit.setLeftDrawableDisabledResId(R.drawable.full_ic_785_disabled);
        nameEdit.setRightDrawableResId(R.drawable.ic_close_input);
        // Setting the length first creates the filter list, so the name runs a 6-character limit,
        // then the letters, digits and spaces filter, then removal of '#'.
        nameEdit.setMaxLength(6);
        nameEdit.addDefaultFilter();
        nameEdit.setCharAsInvalid('#');
        nameEdit.setOnFocusChangedListener(new MySectionSettingEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean focused) {
                if (focused) {
                    NClickTracker.getInstance().sendClick("mys.name");
                }
            }
        });
        nameEdit.setOnTextChangedListener(new MySectionSettingEditText.OnTextChangedListener() {
            @Override
            public void onTextAdded(MySectionSettingEditText editText, CharSequence text) {
            }

            @Override
            public void onUnfocusedTextChanged(MySectionSettingEditText editText) {
            }

            @Override
            public void onTextCleared(MySectionSettingEditText editText) {
            }

            @Override
            public void onTextUpdated(MySectionSettingEditText editText, CharSequence text) {
            }
        });

        urlEdit = (MySectionSettingEditText) findViewById(R.id.url_edit);
        urlEdit.setRightDrawableResId(R.drawable.ic_close_input);
        urlEdit.addPrefixFilter();
        urlEdit.addSpaceFilter();
        urlEdit.setOnFocusChangedListener(new MySectionSettingEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean focused) {
                if (focused) {
                    NClickTracker.getInstance().sendClick("mys.url");
                }
            }
        });

        gridView = (MySectionGridView)findViewById(R.id.grid_view);
        gridAdapter = new MySectionGridAdapter();
        // Only cells with a URL have this listener, so item.url is set here. The name and URL are
        // copied into the fields and the view scrolls back to the top.
        gridAdapter.setItemClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v instanceof MySectionGridItemView) {
                    MySectionGridItemView itemView = (MySectionGridItemView)v;
                    MySectionItem item = itemView.getData();
                    nameEdit.setText(item.title);
                    urlEdit.setText(item.url);
                    lastTitle = item.title;
                    hideKeyboard();
                    scrollView.scrollTo(0, 0);

                    if (!TextUtils.isEmpty(item.nclickCode)) {
                        NClickTracker.getInstance().sendClick(item.nclickCode);
                    }
                }
            }
        });
        gridView.setAdapter(gridAdapter);

        // getCount is 0 when the service list is null or empty, and only then the empty view is
        // shown.
        if (gridAdapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        TextView guideText = (TextView) findViewById(R.id.guideTextView);
        guideText.setText(Html.fromHtml(getResources().getString(R.string.mysection_lab_setting_guide)));
        findViewById(R.id.section_manage_link).setOnClickListener(manageClickListener);
    }

    /**
     * 에디핏 글씨 링크, 클릭시 섹션 편집 페이지로 이동
     */
    private View.OnClickListener manageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.section_manage_link:
                    Intent intent = new Intent(MySectionSettingActivity.this, SectionManageActivity.class);
                    startActivity(intent);
                    NClickTracker.getInstance().sendClick("mys.setting");
                    break;
            }
        }
    };

    private void logAddition(PanelData panelData) {
        // Fully qualified because the logging package has its own MySectionItem, distinct from
        // this package's.
        com.nhn.android.search.lab.logging.MySectionItem logItem = new com.nhn.android.search.lab.logging.MySectionItem(panelData);

        NaverLabMySectionAddDeleteLog log = new NaverLabMySectionAddDeleteLog(logItem, lastTitle, MySectionAddPopup.LaunchedBy.LAB_SETTING);
        LabLogManager.getInstance().send(log);
    }

    private void hideKeyboard() {
        // Focus moves to the holder before hiding, so the edit fields lose focus and update their
        // icons.
        focusHolderView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusHolderView.getWindowToken(), 0);
    }

    private void onOkClicked() {
        String text = urlEdit.getText().toString();
        String title = nameEdit.getText().toString();

        String name = title;

        // Both fields are required; the dialog only informs, and its button just closes it.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(title)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.mysection_lab_setting_ok_error);
            builder.setPositiveButton(R.string.xsearch_common_check, null);
            builder.show();
            return;
        }

        String url = MySectionManager.trimSpaces(text);
        url = MySectionManager.addHttpScheme(url);
        String keyword = null;

        // When a WebView cannot load the normalized URL, the raw field text, untrimmed, becomes
        // the keyword and the URL is replaced by a search URL built from it.
        if (!UriActionRunner.isLoadableUriByWebView(url)) {
            keyword = urlEdit.getText().toString();
            url = MySectionManager.buildSearchUrl(keyword);
        }

        // The panel is added only when this check returns true; the check is given this activity
        // and may show its own alert.
        if (MyPanelFilter.getInstance().showBlockAlertIfNeeded(this, url, MySectionAddPopup.LaunchedBy.LAB_SETTING)) {
            // Padding is off for panels made here. The callback hides the keyboard before the add,
            // and after the add it sets the result, logs and finishes.
            MySectionPanelAdder.addPanel(url, name, keyword, false, true, true,
                    new MyPanelFilter.PanelFilterListener() {
                        @Override
                        public void onAddStarted() {
                            hideKeyboard();
                        }

                        @Override
                        public void onPanelAdded(PanelData panel) {
                            // The caller receives the new panel's title under extra_title and its
                            // id under extra_pan_id.
                            Intent data = new Intent();
                            data.putExtra("extra_title", panel.title);
                            data.putExtra("extra_pan_id", panel.id());
                            setResult(RESULT_OK, data);
                            logAddition(panel);
                            finish();
                        }
                    });
        }

    }

    private void onBackClicked() {
        hideKeyboard();
        // An empty field gets focus and the screen closes without asking; only when both fields
        // are filled does a dialog ask, with cancel keeping the screen open.
        if (!focusFirstEmptyField()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.mysection_lab_setting_finish);
            builder.setPositiveButton(R.string.mysection_lab_setting_finish_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.mysection_lab_setting_finish_cancel, null);
            builder.show();
        } else {
            finish();
        }
    }

    /**
     * The name is checked before the URL, so only the first empty field gets focus.
     */
    private boolean focusFirstEmptyField() {
        if (TextUtils.isEmpty(nameEdit.getText())) {
            nameEdit.requestFocus();
            return true;
        } else if (TextUtils.isEmpty(urlEdit.getText())) {
            urlEdit.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onBackKeyPressed() {
        onBackClicked();
        // Returning true marks the key as handled, so the hardware back key takes the same path as
        // the back button.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews because every findViewById there depends on it.
        setContentView(R.layout.activity_mysection_setting);

        initViews();
    }
}
