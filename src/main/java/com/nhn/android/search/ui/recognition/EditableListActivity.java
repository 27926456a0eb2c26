/*
 * Adds an edit mode to the list dialog. showCustomDialog builds a one-line title bar whose left
 * button runs backClickListener, adds the inflated content and then wires the action buttons.
 * setEditMode, the back button and the back key all change the shared inEditMode flag, and
 * setEditMode updates the title button label, the button container and the row checkboxes
 * together.
 */
package com.nhn.android.search.ui.recognition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.ListDialogActivity;
import com.nhn.android.widget.StackedViewActivity.TitleBarLayout;

/**
 * Adds an edit mode to a list dialog, tracked in inEditMode. While edit mode is on, the back
 * button and back key leave edit mode instead of finishing.
 */
public abstract class EditableListActivity extends ListDialogActivity {

    /**
     * Only finishes when edit mode is already off; otherwise the tap just leaves edit mode, the
     * same as onKeyDown does for the back key.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (inEditMode) {
                setEditMode(false);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void initButtons() {
        leftButton = (Button) findViewById(R.id.button_left_do_this);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.button_right_do_this);
        rightButton.setOnClickListener(this);
        buttonContainer = (ViewGroup) findViewById(R.id.button_grid);
    }

    @Override
    public void setCount(int count) {
        // Example: count 3 gives "(3)"; the span covers the whole builder, and EXCLUSIVE_EXCLUSIVE
        // keeps text added later at either edge from taking its color.
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format("(%d)", count));
        builder.setSpan(new ForegroundColorSpan(0xff00C73C), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText resets the label before the appends, so repeated calls replace the count instead
        // of piling it up.
        leftButton.setText(getText(R.string.edit));
        leftButton.append(" ");
        leftButton.append(builder);
    }

    @Override
    public void showCustomDialog(int layoutId, String titleString, String id) {
        dialog = new TitleBarLayout(this, R.layout.titlebar_one_line);
        dialog.setTitleText(titleString, 13);
        dialog.setRightButton(getString(R.string.edit), true, this);
        dialog.setLeftButton(true, backClickListener);
        View content = LayoutInflater.from(this).inflate(layoutId, null);
        content.findViewById(R.id.content_list_container).setBackgroundColor(Color.WHITE);
        addEntry(id, dialog, content, null);
        // initButtons runs after the content has been passed to addEntry, since its lookups go
        // through the activity's findViewById.
        initButtons();
    }

    @Override
    public void initList(ListAdapter adapter) {
        super.initList(adapter);
        // After the superclass setup, the list gets a white background, selector and cache hint,
        // and no dividers.
        listView.setCacheColorHint(Color.WHITE);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.WHITE));
        emptyTitle.setTextColor(Color.DKGRAY);
        emptyMessage.setTextColor(Color.DKGRAY);
    }

    public void setEditMode(boolean enable) {
        inEditMode = enable;

        if (inEditMode) {
            dialog.setRightButton(getString(R.string.dialog_cancel), true, this);
            buttonContainer.setVisibility(View.VISIBLE);
            // Only row views currently attached to listView are walked, and each must contain a
            // barcodeitem_check view.
            int childCounts = listView.getChildCount();
            for (int i = 0; i < childCounts; i++) {
                listView.getChildAt(i).findViewById(R.id.barcodeitem_check).setVisibility(View.VISIBLE);
            }
        } else {
            dialog.setRightButton(getString(R.string.edit), true, this);
            buttonContainer.setVisibility(View.GONE);
            // The null check lets edit mode be turned off before the list exists.
            if (listView != null) {
                int childCounts = listView.getChildCount();
                for (int i = 0; i < childCounts; i++) {
                    listView.getChildAt(i).findViewById(R.id.barcodeitem_check).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        boolean backButton = keyCode == KeyEvent.KEYCODE_BACK;
        // Returning true consumes the back key so the superclass does not handle it while edit
        // mode is being left; any other key, or back outside edit mode, goes to the superclass.
        if (backButton && (inEditMode == true)) {
            setEditMode(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, keyevent);
        }
    }

}
