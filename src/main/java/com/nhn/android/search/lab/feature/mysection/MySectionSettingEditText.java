/*
 * EditText with configurable compound icons and stackable input filters. The left icon switches to
 * a disabled variant when the text is empty and a disabled id is set. The right clear icon is
 * shown only while the field is focused and has text, and an ACTION_UP touch in its area at the
 * right edge empties the field. Filters are kept in a list, and each add rebuilds the array and
 * passes it to setFilters, which replaces the view's whole filter set. The overridden focus and
 * text hooks update the icons, then forward the event to the optional listeners.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;

import java.util.ArrayList;
import java.util.List;

public class MySectionSettingEditText extends EditText {
    /**
     * Accepts an inserted chunk only if every character is a letter, digit or space character;
     * returning null keeps it, and one bad character rejects the whole chunk, so pasting "ab#1"
     * inserts nothing.
     */
    InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isLetter(source.charAt(i)) ||
                        Character.isDigit(source.charAt(i)) ||
                        Character.isSpaceChar(source.charAt(i))) {
                    continue;
                } else {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Drawable resource ids where 0 means no icon.
     */
    private int leftDrawableResId = 0;
    private int leftDisabledDrawableResId = 0;
    private int topDrawableResId = 0;
    private int rightDrawableResId = 0;
    private int bottomDrawableResId = 0;

    private boolean hasFocusListenerEnabled = true;
    private OnTextChangedListener textChangedListener = null;
    private OnFocusChangedListener focusChangedListener = null;
    /**
     * Null until the first filter is added; list order is the order the filters run in.
     */
    private List<InputFilter> inputFilters = null;

    public MySectionSettingEditText(Context context) {
        super(context);

        setupTouchListener();
    }

    public MySectionSettingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupTouchListener();
    }

    private void updateDrawables(boolean right, boolean left) {
        // left false selects the disabled left icon, if one was set. right false removes the right icon.
        int leftResId = left || leftDisabledDrawableResId <= 0 ? leftDrawableResId : leftDisabledDrawableResId;
        int rightResId = right? rightDrawableResId : 0;
        setCompoundDrawablesWithIntrinsicBounds(leftResId, topDrawableResId, rightResId, bottomDrawableResId);
    }

    private void setupTouchListener() {
        // Skipped in the layout editor preview, where no touch handling is needed.
        if (isInEditMode()) {
            return;
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // touches on the clear icon at the right edge empty the field
                    int rightArea = getSize();
                    // Index 2 of getCompoundDrawables is the right icon, so clearing works only
                    // while it is shown. With ic_close_input, an up event in the last 15dp of the
                    // width clears the text and consumes the touch; other touches return false so
                    // normal editing goes on.
                    if (rightArea > 0 && getCompoundDrawables()[2] != null
                            && event.getX() > view.getWidth() - rightArea) {
                        setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void applyFilters() {
        if(inputFilters == null) return;

        // Copies the list into an array in the same order for setFilters.
        InputFilter[] inputFiltersArray = new InputFilter[inputFilters.size()];
        for (int i = 0; i < inputFiltersArray.length; i++) {
            inputFiltersArray[i] = inputFilters.get(i);
        }
        setFilters(inputFiltersArray);
    }

    private int getLeftDrawableResId() {
        // The disabled icon is used only if one was set and the text is currently empty.
        if (leftDisabledDrawableResId > 0 && TextUtils.isEmpty(getText().toString())) {
            return leftDisabledDrawableResId;
        }
        return leftDrawableResId;
    }

    private int getSize() {
        // Only ic_close_input gets a touch area; ic_close_input_ios and any other id give 0, which
        // turns off tap-to-clear.
        if (rightDrawableResId == R.drawable.ic_close_input_ios) {
            return 0;
        } else if (rightDrawableResId == R.drawable.ic_close_input) {
            return ScreenInfo.dp2px(15);
        }
        return 0;
    }

    public void addDefaultFilter() {
        if(inputFilters == null) {
            inputFilters = new ArrayList<InputFilter>();
        }
        // The same filter instance is appended each call, so calling twice runs it twice.
        inputFilters.add(inputFilter);
        applyFilters();
    }

    public void addPrefixFilter() {
        if(inputFilters == null) {
            inputFilters = new ArrayList<InputFilter>();
        }
        inputFilters.add(new InputFilter() {

            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(dest.toString()) && end > start) {
                    String typed = src.subSequence(start, end).toString();
                    if (!typed.startsWith("http://") && !typed.startsWith("https://")) {
                        String filterredText = "http://" + typed;
                        return filterredText;
                    }
                }
                return null;
            }
        });
        applyFilters();
    }

    public void addSpaceFilter() {
        if(inputFilters == null) {
            inputFilters = new ArrayList<InputFilter>();
        }
        inputFilters.add(new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds the chunk without space characters, so pasting " a b" inserts "ab".
                String filterredText = "";
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isSpaceChar(c) == false) {
                        filterredText += c;
                    }
                }
                // A single character that passes is returned as null to keep the source as it is;
                // every other case returns the rebuilt plain String.
                if (start == 0 && end == 1 && TextUtils.equals(filterredText, source)) {
                    return null;
                }
                return filterredText;
            }
        });
        applyFilters();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Gaining focus with text shows both normal icons; losing focus or having no text hides
        // the clear icon and uses the disabled left icon when empty.
        if (focused && !TextUtils.isEmpty(getText())) {
            updateDrawables(true, true);
        } else {
            updateDrawables(false, !TextUtils.isEmpty(getText()));
        }

        if (focusChangedListener != null) {
            focusChangedListener.onFocusChanged(focused);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // lengthBefore and lengthAfter describe the replaced range, so every pure insertion, not
        // only the first character, counts as added; a deletion that empties the field counts as
        // cleared; anything else counts as updated.
        if (hasFocus()) {
            if (!TextUtils.isEmpty(text) && lengthBefore == 0 && lengthAfter > 0) {
                updateDrawables(true, true);
                if (textChangedListener != null) {
                    textChangedListener.onTextAdded(this, text);
                }
            } else if (TextUtils.isEmpty(text) == true && lengthAfter == 0 && lengthBefore > 0){
                updateDrawables(false, false);
                setCompoundDrawablesWithIntrinsicBounds(getLeftDrawableResId(), topDrawableResId, 0, bottomDrawableResId);
                if (textChangedListener != null) {
                    textChangedListener.onTextCleared(this);
                }
            } else {
                if (textChangedListener != null) {
                    textChangedListener.onTextUpdated(this, text);
                }
            }
        } else {
            // Changes made without focus, such as setText from the grid, never show the clear
            // icon.
            updateDrawables(false, !TextUtils.isEmpty(text));

            if (textChangedListener != null) {
                textChangedListener.onUnfocusedTextChanged(this);
            }
        }
    }

    public void setBottomDrawableResId(int bottomDrawableResId) {
        this.bottomDrawableResId = bottomDrawableResId;
        // Each setter applies the icons at once with the right icon hidden, so a right icon set
        // here appears only after a later focus or text change.
        setCompoundDrawablesWithIntrinsicBounds(getLeftDrawableResId(), topDrawableResId, 0, this.bottomDrawableResId);
    }

    public void setCharAsInvalid(final char invalid) {
        if(inputFilters == null) {
            inputFilters = new ArrayList<InputFilter>();
        }
        inputFilters.add(new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String filterredText = "";
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c != invalid) {
                        filterredText += c;
                    }
                }
                if (start == 0 && end == 1 && TextUtils.equals(filterredText, source)) {
                    return null;
                }
                return filterredText;
            }
        });
        applyFilters();
    }

    public void setLeftDrawableDisabledResId(int leftDrawableDisabledResId) {
        this.leftDisabledDrawableResId = leftDrawableDisabledResId;
        setCompoundDrawablesWithIntrinsicBounds(getLeftDrawableResId(), topDrawableResId, 0, bottomDrawableResId);
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
        setCompoundDrawablesWithIntrinsicBounds(getLeftDrawableResId(), topDrawableResId, 0, bottomDrawableResId);
    }

    public void setMaxLength(int length) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
        if (inputFilters != null) {
            // Replaces the first LengthFilter found and appends the new one at the end. For
            // example, [default, length 6] becomes [default, length 10] after setMaxLength(10),
            // which can change the order in which the filters run.
            int filterIndex = -1;
            for (int i = 0; i < inputFilters.size(); i++) {
                InputFilter filter = inputFilters.get(i);
                if (filter instanceof InputFilter.LengthFilter) {
                    filterIndex = i;
                    break;
                }
            }

            if (filterIndex != -1) {
                inputFilters.remove(filterIndex);
            }
            inputFilters.add(lengthFilter);
        } else {
            inputFilters = new ArrayList<InputFilter>();
            inputFilters.add(lengthFilter);
        }
        applyFilters();
    }

    public void setOnFocusChangedListener(OnFocusChangedListener onFocusChangedListener) {
        this.focusChangedListener = onFocusChangedListener;
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.textChangedListener = onTextChangedListener;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
        setCompoundDrawablesWithIntrinsicBounds(getLeftDrawableResId(), topDrawableResId, 0, bottomDrawableResId);
    }

    public void setTopDrawableResId(int topDrawableResId) {
        this.topDrawableResId = topDrawableResId;
        setCompoundDrawablesWithIntrinsicBounds(getLeftDrawableResId(), this.topDrawableResId, 0, bottomDrawableResId);
    }

    /**
     * Called after the view's own focus handling and icon update, with the new focus state.
     */
    public interface OnFocusChangedListener {
        public void onFocusChanged(boolean focused);
    }

    /**
     * onTextAdded, onTextCleared and onTextUpdated fire only while focused; onUnfocusedTextChanged
     * covers every change made without focus.
     */
    public interface OnTextChangedListener {
        public void onTextAdded(MySectionSettingEditText editText, CharSequence text);
        public void onTextCleared(MySectionSettingEditText editText);
        public void onUnfocusedTextChanged(MySectionSettingEditText editText);
        public void onTextUpdated(MySectionSettingEditText editText, CharSequence text);
    }
}
