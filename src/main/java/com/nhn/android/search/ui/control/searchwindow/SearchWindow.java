/*
 * Provides a search bar view that inflates the header layout and binds the editor, clear button,
 * logo and search button. A text watcher keeps the keyword field in step with the editor. Enter or
 * the search button runs submitSearch, which runs a pending action if one is set. Otherwise
 * submitSearch picks a code from searchMode and passes the keyword and code to the owner's
 * SearchHelper. setSearchFocus shows or hides the keyboard and the clear button. A Handler
 * processes messages that show and hide a tooltip holding the full keyword. The bar starts
 * disabled until setEnabledState is called.
 */
package com.nhn.android.search.ui.control.searchwindow;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.control.NCEditor;
import com.nhn.android.search.ui.control.TooltipPopup;
import com.nhn.android.system.SystemInfo;

public class SearchWindow extends FrameLayout {

    private static String selectedGnb = "";
    public NCEditor editText;
    private View searchButton;
    public View clearButton;
    protected RelativeLayout rootLayout;
    /**
     * Mirrors the editor text: afterTextChanged copies each change in, and toString returns it, or
     * "" when it is null.
     */
    public String keyword = "";
    /**
     * Set false only inside setKeywordText while the text is being set; while it is false,
     * setSearchFocus does nothing.
     */
    boolean activateEnabled = true;
    /**
     * updated is false until setSearchFocus first applies a change, so the first call always runs;
     * visible then holds the last focus state and also gates the clear button.
     */
    boolean updated = false;
    boolean visible = false;
    /**
     * A dp width applied once in setupListeners. showTooltip later overwrites it with 140 or 600
     * and compares that value against the keyword's measured width in pixels.
     */
    int editorWidth = 130;
    Handler handler;

    public ViewGroup editorContainer;
    public View logoView;
    /**
     * The values 1 and 2 select their own codes in submitSearch; any other value uses the default
     * code.
     */
    public int searchMode = 0;
    InputMethodManager inputMethodManager;
    public SearchConstants.SearchHelper searchHelper;

    public SearchWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchWindow(Context context) {
        super(context);
        init(context);
    }

    public SearchWindow(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The callback catches exceptions from tooltip handling and reports every message as
        // handled.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                    case MSG_SHOW_TOOLTIP:
                        showTooltip();
                        break;
                    case MSG_HIDE_TOOLTIP:
                        hideTooltip();
                        break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // bindViews must run before setupListeners and setupButtons, which use the bound fields.
        // setDisabledState runs last, so a new bar has no logo or search button and ignores
        // touches.
        View view = inflateLayout(context);
        bindViews(view);
        setupListeners();
        setupButtons();
        setDisabledState();
    }

    /**
     * Returns 150 dp, or 230 when Build.MODEL matches any model name in the SystemInfo list,
     * ignoring case. The text watcher reapplies this width on every text change.
     */
    private int getEditorWidthDp() {
        int defaultWidth = 150;
        for (int i = 0; i < SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB.length; i++) {
            if (SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB[i].equalsIgnoreCase(Build.MODEL)) {
                defaultWidth += 80;
                break;
            }
        }
        return defaultWidth;
    }

    View inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so view.findViewById in
        // bindViews and plain findViewById search the same tree.
        return inflater.inflate(R.layout.search_keyword_header, this, true);
    }

    void updateClearButton() {

        // The clear button shows only when the keyword is non-empty and the last applied
        // setSearchFocus call gave focus.
        if (keyword != null && keyword.length() > 0 && visible) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    public void addTextWatcher(TextWatcher listener) {
        editText.addTextChangedListener(listener);
    }

    void bindViews(View view) {
        editorContainer = (ViewGroup) view.findViewById(R.id.search_bar_layout);
        editText = (NCEditor) view.findViewById(R.id.search_bar_edittext);
        clearButton = view.findViewById(R.id.search_clear_text_button_layout);
        logoView = findViewById(R.id.search_bar_logo);
        // Uses the same id as editorContainer, so both fields refer to the same view.
        rootLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
        searchButton = findViewById(R.id.search_bar_search_button_layout);
    }

    public void setKeywordText(String text, boolean activate) {
        Logger.d(getClass().getName(), String.format("" + "setEditText keyword = %s, activateEnabled = %s", text,
                String.valueOf(activate)));
        // afterTextChanged runs inside setText, so during that callback activateEnabled holds the
        // passed value; it is true again afterwards.
        activateEnabled = activate;
        // Setting identical text is skipped, while a null keyword always leads to setText. Passing
        // null, as the clear button does, leaves the editor empty, and the watcher then stores ""
        // in keyword.
        if (keyword == null || keyword.equals(text) == false) {
            editText.setText(text);
            // The cursor is moved to the end of the new text only when the editor has focus.
            if (editText.hasFocus()) {
                editText.setSelection(editText.length());
            }
        }
        activateEnabled = true;

        editText.setEllipsize(TruncateAt.END);
        editText.setSingleLine();
    }

    public void showKeyboard(boolean show) {
        if (show) {
            editText.requestFocus();
            // Landscape uses SHOW_FORCED and portrait uses SHOW_IMPLICIT; hiding uses the editor's
            // window token.
            if (ScreenInfo.isLandscape(getContext())) {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } else {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void setSearchFocus(boolean focus, boolean toggle, boolean showKeyboard) {
        if (this.activateEnabled) {
            // Runs the first time, then only when focus differs from the last applied state, so
            // repeated calls with the same focus do nothing.
            if (this.updated == false || this.visible != focus) {
                updated = true;
                visible = focus;
                if (focus) {
                    findViewById(R.id.search_clear_text_button_layout).setVisibility(View.VISIBLE);
                    if (showKeyboard) {
                        showKeyboard(true);
                    }
                    editText.setSelection(editText.length());
                } else {
                    // Both branches make the clear button visible; updateClearButton below sets
                    // its final state from keyword and visible.
                    findViewById(R.id.search_clear_text_button_layout).setVisibility(View.VISIBLE);
                    // Losing focus moves the cursor to the start and then drops focus.
                    editText.setSelection(0);
                    editText.clearFocus();
                }
                updateClearButton();
            }
        }
    }

    public boolean searchKeyword(String keyword) {
        if (searchHelper != null) {

            // When a searchingPrefix is configured and the keyword begins with the fixed search
            // address, that address is swapped for the prefix; other URLs pass unchanged. The
            // method returns true whether or not a helper is set, and it passes no Handler.
            if (TextUtils.isEmpty(ServerConfig.searchingPrefix) == false) {
                if (TextUtils.indexOf(keyword, "http://m.search.example/search") == 0) {
                    keyword = keyword.replace("http://m.search.example/search",
                            ServerConfig.searchingPrefix);
                }
            }
            searchHelper.searchWithUrl(null, keyword);
        }
        return true;
    }

    public boolean searchWithGnb(String keyword, String gnb) {
        // Returns true only when a helper is set; the keyboard is hidden either way.
        boolean ok = false;
        if (searchHelper != null) {
            searchHelper.searchWithGnb(null, keyword, gnb);
            ok = true;
        }
        showKeyboard(false);
        return ok;
    }

    void setupListeners() {
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                int action = event.getAction();
                // Only key-down events are handled: Enter submits and is consumed, and the search
                // key is consumed without a search. Other keys fall through to the editor.
                switch (action) {
                case KeyEvent.ACTION_DOWN:
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        submitSearch();
                        result = true;
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        Logger.d(getClass().getName(), "mEditText.setOnKeyListener KeyEvent.KEYCODE_SEARCH Active = false");
                        result = true;
                        break;
                    }
                }
                return result;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence cs, final int start, final int before, final int count) {
                // Recomputes the editor width from getEditorWidthDp on every text change.
                setEditorWidth(getEditorWidthDp());
            }

            @Override
            public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                String newString = editable.toString();
                // Only a differing string updates keyword and the clear button.
                if (keyword == null || keyword.equals(newString) == false) {
                    if (activateEnabled) {
                        Logger.d(getClass().getName(), String.format("mEditText.addTextChangedListener mKeyword = %s" +
                                ", newString = %s, mActivateEnabled = %s", keyword, newString, activateEnabled));
                    }
                    keyword = newString;
                    updateClearButton();
                }
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            boolean pressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean pre = pressed;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    break;
                // Up falls through to cancel, so both reset pressed.
                case MotionEvent.ACTION_UP:
                    if (pressed) {
                        Logger.d(getClass().getName(), "mEditText.setOnTouchListener MotionEvent.ACTION_UP mPressed = true");
                    }
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int eventX = (int) event.getX();
                    int eventY = (int) event.getY();
                    int mSlop = ScreenInfo.mSlop;

                    // 검색창 영역에 slop 여유를 둔 범위 안에 있는지 확인한다
                    if (-mSlop <= eventX && eventX < getWidth() + mSlop && -mSlop <= eventY
                            && eventY < getHeight() + mSlop) {
                        pressed = true;
                        break;
                    }
                    pressed = false;
                    break;

                }

                boolean changed = false;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    changed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean post = pressed;
                    if (pre != post)
                        changed = true;
                    break;
                }
                // Always returns false, so the editor's own touch handling still runs; pressed and
                // changed only track state here.
                return false;
            }
        });

        editText.setWidth(ScreenInfo.dp2px(editorWidth));

        editText.setEllipsize(TruncateAt.END);
        editText.setSingleLine();
    }

    public void removeTextWatcher(TextWatcher listener) {
        editText.removeTextChangedListener(listener);
    }

    public void setEnabledState(boolean showLogo) {
        logoView.setVisibility(showLogo ? VISIBLE : View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        editText.setIgnoreTouch(false);
    }

    /**
     * Message codes handled by the Handler created in init.
     */
    final static int MSG_SHOW_TOOLTIP = 0;
    final static int MSG_HIDE_TOOLTIP = 1;

    TooltipPopup tooltip;

    void showTooltip() {

        IBinder token = getWindowToken();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        float dp = this.getResources().getDisplayMetrics().density;
        textPaint.density = dp;
        textPaint.setTextSize(editText.getTextSize());
        textPaint.setTextScaleX(editText.getTextScaleX());

        if (ScreenInfo.isPortrait(getContext())) {
            editorWidth = 140;
        } else {
            editorWidth = 600;
        }

        // Requires a window token, meaning the view is attached, and a keyword wider than
        // editorWidth. Example: in portrait, a keyword measuring 180 px exceeds 140 and shows the
        // tooltip.
        if (token != null && editorWidth < textPaint.measureText(keyword)) {

            if (tooltip == null) {
                // Created once with BOTTOM gravity, for which TooltipPopup.show replaces x with 0,
                // so only y places the popup.
                tooltip = new TooltipPopup(getContext(), Gravity.BOTTOM, false);
            }
            int[] loc = new int[2];
            editorContainer.getLocationInWindow(loc);
            // Example: container at x 20 and 300 wide gives 20 + 300 / 2 = 170.
            int x = loc[0] + editorContainer.getWidth() / 2;
            // y is the container's bottom edge in the window plus a margin of 60 pixels.
            int y = loc[1] + editorContainer.getHeight();
            int margin = 60;
            y += margin;
            tooltip.show(editorContainer, x, y, 0, keyword);

            // Any pending hide is removed first, so each show restarts the four-second timer
            // instead of an earlier hide cutting it short.
            handler.removeMessages(MSG_HIDE_TOOLTIP);
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLTIP, 4000);
        }
    }

    void hideTooltip() {
        if (tooltip != null) tooltip.dismiss();
    }

    void setupButtons() {
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears the text with activateEnabled false during the update, then logs the
                // click.
                setKeywordText(null, false);
                NClickTracker.getInstance().sendClick("sch.kwdx");
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                NClickTracker.getInstance().sendClick("sch.sbtn");
                submitSearch();
            }
        });
    }

    private Runnable pendingSearchAction = null;

    public void submitSearch() {

        // When a pending action is set, it replaces the whole default search, including hiding the
        // keyboard and the clear button.
        if (this.pendingSearchAction != null) {
            this.pendingSearchAction.run();
        } else {

            String gnb = "mob_hty.idx";
            if (searchMode == 1) {
                gnb = "mwg_hty";
            } else if (searchMode == 2) {
                gnb = "mob_nsh";
            }
            searchWithGnb(keyword, gnb);

            // The keyboard and clear button are hidden after the search is handed off.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns off the logo and search button and makes the editor ignore touches; setEnabledState
     * reverses this, with the logo optional.
     */
    public void setDisabledState() {
        logoView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        editText.setIgnoreTouch(true);
    }

    public NCEditor getEditText() {
        return editText;
    }

    private Runnable clearAction = null;

    /**
     * Reads the editor directly, which matches keyword once the text watcher has run.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    public String getSelectedGNB() {
        return selectedGnb;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setEditorWidth(int width) {
        // The width arrives in dp and is converted to pixels.
        editText.setWidth(ScreenInfo.dp2px(width));
    }

    public void setOnLogoClickListener(OnClickListener listener) {
        logoView.setOnClickListener(listener);
    }

    public void setSearchHelper(SearchConstants.SearchHelper helper) {
        this.searchHelper = helper;
    }

    @Override
    public String toString() {
        return keyword == null ? "" : keyword;
    }
}
