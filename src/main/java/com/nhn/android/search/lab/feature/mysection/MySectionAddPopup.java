/*
 * Shows the dialog where a user names a URL before it is added as a my-section panel, then sends
 * the add request. showPopup checks that the feature is available, inflates the views and
 * normalizes the URL. It derives a keyword of at most six characters from the title or a search
 * query, then asks MyPanelFilter whether a block alert is needed and shows the input dialog only
 * if not. submit sends the edited name and the URL to MySectionPanelAdder, logs the added panel
 * and offers a snackbar link to home. initViews must run before applyParams, because fillKeyword
 * writes into the editor that initViews creates.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.LabSchemeLog;
import com.nhn.android.search.lab.logging.MySectionItem;
import com.nhn.android.search.lab.logging.NaverLabMySectionAddDeleteLog;

public class MySectionAddPopup {


    /**
     * Plain holder for what showPopup needs; applyParams may rewrite its title.
     */
    public static class AddPopupParams {

        String url;
        String title;
        boolean paddingTop;
        MySectionAddPopup.LaunchedBy launchedBy;

        public AddPopupParams(String url, String title, boolean paddingTop, LaunchedBy launchedBy) {
            super();
            this.url = url;
            this.title = title;
            this.paddingTop = paddingTop;
            this.launchedBy = launchedBy;
        }
    }

    /**
     * intentValue names the launcher in intents and find maps it back; logCode is what getCode
     * returns for logging.
     */
    public static enum LaunchedBy {

        LAB_SETTING("lab_setting", "ls"),

        MORE_MENU("more_menu", "mr"),

        NAVER_SCHEME("naver_scheme", "nas"),

        NAVER_SEARCH_SCHEME("naver_search_scheme", "nss"),

        NAVER_SEARCH_SCHEME_IN_NAVERAPP("naver_search_scheme_inapp", "nssex");


        String intentValue;

        String logCode;

        LaunchedBy(String intentValue, String logCode) {
            this.intentValue = intentValue;
            this.logCode = logCode;
        }

        public String getCode() {
            return logCode;
        }

        public String getIntentValue() {
            return intentValue;
        }


        /**
         * True for the three URL-scheme launchers; only these get a LabSchemeLog in showPopup.
         */
        public boolean isScheme() {
            return this == NAVER_SCHEME || this == NAVER_SEARCH_SCHEME || this == NAVER_SEARCH_SCHEME_IN_NAVERAPP;
        }


        /**
         * Searches all constants in order; an unknown or null value gives null.
         */
        public static LaunchedBy find(String intentValue) {
            LaunchedBy[] arr = values();
            for (LaunchedBy launchedBy : arr) {
                if (TextUtils.equals(launchedBy.intentValue, intentValue)) return launchedBy;
            }
            return null;
        }
    }

    Activity activity;

    private View inputView;

    /**
     * Created anew on each showPopup; the close button and the backdrop dismiss it.
     */
    AlertDialog dialog;

    private TextView submitButton;

    View popupView;

    View anchorView;

    private MySectionSettingEditText editText;

    /**
     * applyParams sets the fields below. keyword then follows every edit through
     * textChangedListener, while title keeps the name derived in applyParams.
     */
    private boolean paddingTop = false;
    private String title;
    private String keyword;
    private String url;
    private String query;
    private MySectionAddPopup.LaunchedBy launchedBy;

    /**
     * Soft input is set to visible so the keyboard opens with the dialog; the view must be set
     * before show.
     */
    private void showDialog() {
        dialog.setView(popupView);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Closing also tells MySectionManager that the scheme action is done; a null view leaves
     * nothing bound.
     */
    private void bindCloseButton(ImageView tv) {
        if (tv != null) {
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MySectionManager.actionSchemeCompleted();
                }
            });
        }
    }

    /**
     * If the feature is unavailable, a toast is shown and the method returns before any dialog is
     * built. The scheme log is sent whether or not a block alert replaced the input dialog.
     */
    public void showPopup(Activity activity, MySectionAddPopup.AddPopupParams params, View anchorView) {
        if (!validateInput()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).create();
        this.activity = activity;
        this.anchorView = anchorView;
        initViews();

        applyParams(params);

        if (MyPanelFilter.getInstance().showBlockAlertIfNeeded(this.activity, url, launchedBy)) {
            showDialog();
        }

        logScheme(keyword, url, launchedBy);
    }

    private void logScheme(String keyword, String url, MySectionAddPopup.LaunchedBy launchedBy) {
        if (launchedBy.isScheme()) {
            LabSchemeLog log = new LabSchemeLog(keyword, url, launchedBy);
            LabLogManager.getInstance().send(log);
        }
    }

    /**
     * Normalizes the URL by trimming spaces and adding an http scheme, then derives the keyword.
     * For a search URL, the query parameter becomes both keyword and query, and the URL is rebuilt
     * from it. A missing parameter leaves the keyword null, which fillKeyword skips. Always
     * returns true.
     */
    private boolean applyParams(MySectionAddPopup.AddPopupParams params) {

        url = params.url;
        url = MySectionManager.trimSpaces(url);
        url = MySectionManager.addHttpScheme(url);

        // For default-list domains, a fixed word is removed from the given title before the title
        // becomes the keyword.
        if (MyPanelFilter.getInstance().isInDefaultList(url)) {
            if (!TextUtils.isEmpty(params.title)) {

                params.title = params.title.replaceAll("샘플포털", "");
            }
        }

        keyword = TextUtils.isEmpty(params.title) ? "" : params.title;

        if (MySectionManager.isSearchUrl(url)) {
            Uri uri = Uri.parse(url);
            query = uri.getQueryParameter("query");
            keyword = query;
            url = MySectionManager.buildSearchUrl(query);
        }
        paddingTop = params.paddingTop;

        launchedBy = params.launchedBy;

        fillKeyword();

        title = keyword;

        return true;
    }

    /**
     * Inflates the popup layout and wires three ways out. The close button and a backdrop click
     * both dismiss the dialog and mark the scheme action done. Submitting happens through the
     * button or when the editor loses focus.
     */
    private void initViews() {
        popupView = LayoutInflater.from(activity).inflate(R.layout.lab_mysection_setting_popup, null);

        inputView = popupView.findViewById(R.id.input_popup_container);

        ImageView closeButton = (ImageView) popupView.findViewById(R.id.add_popup_close_button);
        bindCloseButton(closeButton);

        editText = (MySectionSettingEditText) popupView.findViewById(R.id.keyword_editor);

        // The six-character limit matches the truncation in fillKeyword. '#' is marked invalid in
        // the editor and also disables submit in invalidateSubmitButton.
        editText.setMaxLength(6);
        editText.setRightDrawableResId(R.drawable.lab_ic_cancel);
        editText.addDefaultFilter();
        editText.setCharAsInvalid('#');
        // textChangedListener is a field initializer, so it is already set when this line runs.
        editText.setOnTextChangedListener(textChangedListener);
        editText.setOnFocusChangedListener(new MySectionSettingEditText.OnFocusChangedListener() {

            @Override
            public void onFocusChanged(boolean focused) {
                if (!focused) {
                    submit();
                }
            }
        });
        submitButton = (TextView) popupView.findViewById(R.id.input_complete_button);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        popupView.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MySectionManager.actionSchemeCompleted();
            }
        });

    }

    /**
     * Every kind of change goes through updateKeyText, which keeps keyword equal to the editor
     * text and keeps the submit button's state in step with it.
     */
    private MySectionSettingEditText.OnTextChangedListener textChangedListener =
            new MySectionSettingEditText.OnTextChangedListener() {

                @Override
                public void onTextAdded(MySectionSettingEditText editText, CharSequence text) {
                    updateKeyText(text);
                }

                @Override
                public void onTextCleared(MySectionSettingEditText editText) {
                    updateKeyText(editText.getText());
                }

                @Override
                public void onUnfocusedTextChanged(MySectionSettingEditText editText) {
                    updateKeyText(editText.getText());
                }

                @Override
                public void onTextUpdated(MySectionSettingEditText editText, CharSequence text) {
                    updateKeyText(text);
                }

                private void updateKeyText(CharSequence s) {
                    keyword = s.toString();
                    invalidateSubmitButton();
                }

                // Submit is enabled only for non-empty text without '#': "abc" enables it, while
                // "" or "a#b" disables it and greys the label.
                private void invalidateSubmitButton() {
                    boolean isEmpty = TextUtils.isEmpty(keyword) || keyword.contains("#");
                    submitButton.setEnabled(!isEmpty);
                    int color = isEmpty ? Color.LTGRAY : Color.WHITE;
                    submitButton.setTextColor(color);
                }
            };

    /**
     * Drops all spaces, cuts the text to six characters and trims it, then puts the cursor at the
     * end: "My Fav Site" becomes "MyFavSite" and then "MyFavS". A null or empty keyword leaves the
     * editor unchanged.
     */
    private void fillKeyword() {
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.replaceAll(" ", "");
            keyword = keyword.substring(0, Math.min(keyword.length(), 6));
            keyword = keyword.trim();
            editText.setText(keyword);
            editText.setSelection(keyword.length());
        }
    }


    /**
     * Hides the keyboard first, even when validation then stops the submit.
     */
    private void submit() {

        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);

        if (!validateInput()) {
            return;
        }

        // The name sent is the editor text at this moment, not the keyword field.
        String title = editText.getText().toString();

        if (paddingTop) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("naverapp_paddingtop", "");
            url = builder.build().toString();

        }

        MySectionPanelAdder.addPanel(url, title, query, paddingTop, true, true, new MySectionRequestListener() {

            @Override
            public void onPanelAdded(PanelData panelData) {

                logAdd(panelData);

                // Checked after the panel was added, so the success snackbar is skipped when this
                // add has filled the cap.
                if (!MyPanelFilter.getInstance().isMaxReached()) {
                    showHomeSnackbar(panelData);
                }

            }

            // A request error shows the no-network toast; count and alert failures show the
            // message the adder passes in.
            @Override
            public void onRequestError(Throwable throwable) {
                Toast.makeText(activity, R.string.mysection_sync_no_network_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCountExceeded(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAlert(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Logs the added panel's item data together with the title field from applyParams and the
     * launcher.
     */
    private void logAdd(PanelData panelData) {
        MySectionItem itemInfo = new MySectionItem(panelData);
        NaverLabMySectionAddDeleteLog log = new NaverLabMySectionAddDeleteLog(itemInfo, title, launchedBy);

        LabLogManager.getInstance().send(log);
    }

    /**
     * Angle brackets in the title are escaped before Html.fromHtml, so a title such as "<b>" shows
     * as text, not markup. Without an anchor view, no snackbar is shown. The snackbar's action
     * moves home to the added panel.
     */
    private void showHomeSnackbar(final PanelData panelData) {
        if (anchorView != null) {
            Resources resources = activity.getResources();
            final String title = new String(panelData.title);
            String text = title.replace("<", "&lt;").replace(">", "&gt;");
            text = resources.getString(R.string.mysection_panel_add_success, text);
            Snackbar snackbar = Snackbar.make(anchorView, Html.fromHtml(text), Snackbar.LENGTH_LONG);

            View snackView = snackbar.getView();
            snackView.setBackgroundColor(Color.parseColor("#323232"));
            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.parseColor("#00de43"));
            snackbar.setAction("홈으로 이동", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MySectionManager.moveToHome(activity, title, panelData);
                }
            });
            snackbar.show();
        }
    }

    /**
     * Checks only MySectionManager.isFeatureAvailable. The toast uses the application context
     * because showPopup calls this before activity is set.
     */
    private boolean validateInput() {
        boolean valid = true;
        if (!MySectionManager.isFeatureAvailable()) {
            Toast.makeText(AppHelper.getContext(), R.string.mysection_invalid_syntax_guide,
                    Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }

}
