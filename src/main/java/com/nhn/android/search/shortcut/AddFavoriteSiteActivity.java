package com.nhn.android.search.shortcut;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.history.HistoryAdapter;
import com.nhn.android.search.history.SearchHistoryItem;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

public class AddFavoriteSiteActivity extends EffectActivity implements View.OnClickListener {

    private EditText titleEdit;
    private EditText urlEdit;
    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;
    /**
     * The last history entry tapped; its extra info and thumbnail are reused only when the saved
     * URL equals its keyword.
     */
    private SearchHistoryItem selectedItem;
    private TextView saveButton;

    /**
     * Save starts disabled; the text watchers in setupEditTexts enable it once both fields hold
     * text.
     */
    private void initHeader() {
        ((TextView) findViewById(R.id.header_title)).setText(R.string.shortcut_site);

        saveButton = (TextView) findViewById(R.id.header_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.do_save);
        // In the shown code this activity is the click listener only for the save button, so
        // onClick always means save.
        saveButton.setOnClickListener(this);
        saveButton.setEnabled(false);
    }

    /**
     * Uses the same limits as the bookmark form: 200 characters for the title and 1000 for the
     * URL, with over-long text cut down in the field. Every branch that cuts text sets msgId, so
     * one toast describes all the problems and false is returned. For example, a 300-character
     * title with a 2000-character URL cuts both fields and shows the combined message.
     */
    private boolean validateInput(String title, String url) {
        boolean valid = false;

        int msgId = -1;

        if (title.length() > 200 && url.length() > 1000) {
            msgId = R.string.bookmark_input_format_error2;
            titleEdit.setText(title.substring(0, 200));
            urlEdit.setText(url.substring(0, 1000));
        } else if (title.length() > 200) {
            msgId = R.string.bookmark_input_format_error_title;
            titleEdit.setText(title.substring(0, 200));
        } else if (url.length() > 1000) {
            msgId = R.string.bookmark_input_format_error_url;
            urlEdit.setText(url.substring(0, 1000));
        }

        if (msgId != -1) {
            Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    private void saveFavorite(String title, String url) {
        // Acts as a second guard, since the save button is already disabled while either field is
        // empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }

        String extraInfo = null;
        Bitmap thumbnail = null;

        if (selectedItem != null && TextUtils.equals(url, selectedItem.getKeyword())) {
            extraInfo = selectedItem.getExtraInfo();
            thumbnail = selectedItem.getThumbnail();
        }

        try {
            String scheme = Uri.parse(url).getScheme();

            if (TextUtils.isEmpty(scheme)) {
                url = "http://" + url;
            }
        } catch (Exception e) {}

        if (selectedItem != null && TextUtils.equals(url, selectedItem.getKeyword())) {
            extraInfo = selectedItem.getExtraInfo();
            thumbnail = selectedItem.getThumbnail();
        }

        // extraInfo and thumbnail stay null when no tapped entry matches the final URL.
        HistoryDatabaseManager.getInstance().saveSite(url, title, extraInfo, thumbnail);

        // Callers waiting for a result learn that a site was stored.
        setResult(RESULT_OK);
        finish();
    }

    private void initHints() {
        int bookmarkRequestHint;

        // Existing users and new users see different hint texts above the history list.
        if (AppPreferences.getInstance().isExistingUser()) {
            bookmarkRequestHint = R.string.add_site_bookmark_request;
        } else {
            bookmarkRequestHint = R.string.add_site_bookmark_request_for_new_user;
        }

        ((TextView) findViewById(R.id.bookmark_request_header)).setText(R.string.add_site_bookmark_request_header);
        ((TextView) findViewById(R.id.bookmark_request_hint)).setText(bookmarkRequestHint);
    }

    private void setupHistoryList() {
        historyList = (RecyclerView) findViewById(R.id.site_list);
        historyList.setVerticalFadingEdgeEnabled(false);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter(this, historyList);
        // Entries are shown as one flat list instead of date groups.
        historyAdapter.setGroupByDate(false);
        historyAdapter.loadHistory(false);
        historyAdapter.setOnItemClickListener(new HistoryAdapter.OnHistoryItemClickListener() {
            @Override
            public void onItemClicked(String title, String url, SearchHistoryItem item) {
                // Recorded even when the entry lacks a title or URL, so saveFavorite decides by
                // URL match rather than by whether the fields were filled.
                selectedItem = item;

                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    // Focus is cleared before the text is set, so the watchers see unfocused
                    // fields: the clear buttons stay hidden and onInputChanged is not called for
                    // filled-in text.
                    titleEdit.clearFocus();
                    urlEdit.clearFocus();

                    titleEdit.setText(title);
                    urlEdit.setText(url);
                }

                NClickTracker.getInstance().sendClick("fqs.sadlist");
            }
        });

        historyList.setAdapter(historyAdapter);
    }

    private void setupEditTexts() {
        titleEdit = (EditText) findViewById(R.id.new_title);
        urlEdit = (EditText) findViewById(R.id.new_url);

        final View titleClearButton = findViewById(2131624407);
        View titleClearArea = findViewById(R.id.title_clear_area);
        // The larger clear area acts only while the clear button is visible, which happens only
        // when the field is focused and non-empty.
        titleClearArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClearButton.getVisibility() == View.VISIBLE) {
                    titleEdit.setText("");
                }
            }
        });
        // On focus the clear button shows if the field has text and the cursor moves to the end.
        // On blur the button hides and the cursor returns to the start.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String str = titleEdit.getText().toString();

                    if (!TextUtils.isEmpty(str)) {
                        titleClearButton.setVisibility(View.VISIBLE);
                        titleEdit.setSelection(str.length());
                    }
                } else {
                    titleClearButton.setVisibility(View.GONE);
                    titleEdit.setSelection(0);
                }
            }
        });

        final View urlClearButton = findViewById(2131624410);
        View urlClearArea = findViewById(R.id.url_clear_area);
        urlClearArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (urlClearButton.getVisibility() == View.VISIBLE) {
                    urlEdit.setText("");
                }
            }
        });
        urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String str = urlEdit.getText().toString();

                    if (TextUtils.isEmpty(str) == false) {
                        urlClearButton.setVisibility(View.VISIBLE);
                        urlEdit.setSelection(str.length());
                    }
                } else {
                    urlClearButton.setVisibility(View.GONE);
                    urlEdit.setSelection(0);
                }
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // An empty title always hides the clear button, while text shows it only when the
            // field is focused, so programmatic fills from the history list do not show it.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                if (TextUtils.isEmpty(text)) {
                    titleClearButton.setVisibility(View.GONE);
                } else if (titleEdit.hasFocus()) {
                    titleClearButton.setVisibility(View.VISIBLE);
                }

                // Save is enabled exactly when both fields are non-empty, whichever field changed.
                if (titleEdit.getText().length() > 0 && urlEdit.getText().length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }

                // Only edits made while the field has focus, that is typing rather than a fill
                // from the list, call onInputChanged.
                if (titleEdit.hasFocus()) {
                    onInputChanged();
                }
            }
        });

        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Mirrors the title watcher for the URL field: clear-button visibility, the
            // save-button state, and onInputChanged only while focused.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                if (TextUtils.isEmpty(text) ){
                    urlClearButton.setVisibility(View.GONE);
                } else if (urlEdit.hasFocus()) {
                    urlClearButton.setVisibility(View.VISIBLE);
                }

                if (titleEdit.getText().length() > 0 && urlEdit.getText().length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }

                if (urlEdit.hasFocus()) {
                    onInputChanged();
                }
            }
        });
    }

    private void onInputChanged() {
    }

    @Override
    public void onClick(View v) {
        // The click is tracked whether or not validation passes; saveFavorite also finishes the
        // activity on success.
        String title = titleEdit.getText().toString();
        String url = urlEdit.getText().toString();

        if (validateInput(title, url)) {
            saveFavorite(title, url);
        }

        NClickTracker.getInstance().sendClick("fqs.sadsave");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favorite_site);

        // initHeader runs before setupEditTexts, so saveButton exists before any text watcher can
        // touch it.
        initHeader();
        initHints();
        setupHistoryList();
        setupEditTexts();

        // On Lollipop and later the window draws its own status bar background and switches from a
        // translucent bar to the history color.
        if (DeviceUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_history));
        }
    }
}
