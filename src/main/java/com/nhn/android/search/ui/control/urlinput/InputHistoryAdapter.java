/*
 * Adds one extra row after the suggestion items: a single reused text view that stands for the
 * history editor. getCount, getView and isEditView together map the position after the last item
 * to that view, and release drops it along with the items.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhn.android.search.R;

import java.util.List;

/**
 * Rows of the recent-input tab. A last row, shown while there are items, opens the history editor
 * (URLInputSuggestView.onItemClick tells it apart with isEditView).
 */
public class InputHistoryAdapter extends SuggestAdapter {
    private TextView editView;

    public InputHistoryAdapter(Context context) {
        super(context);
    }

    public void setItems(URLInputSuggestListItem.Type type, List<URLInputSuggestListItem> items) {
        setItems(items);
    }

    public boolean isEditView(View view) {
        return view != null && view == editView;
    }

    @Override
    public int getCount() {
        // With three items the count is four, and position 3 is the edit row; with no items the
        // count is zero, so the edit row never appears on its own.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < items.size()) {
            // A recycled convertView may be the edit row, which has none of the two-line row's
            // text fields, so it is not handed down and a fresh row is inflated instead.
            return super.getView(position, convertView == editView ? null : convertView, parent);
        }
        // The view is created once and then reused, so isEditView can recognise it by identity.
        if (editView == null) {
            editView = new TextView(context);
            editView.setPadding(24, 24, 24, 24);
            editView.setText(R.string.inputted_url_history);
        }
        return editView;
    }

    @Override
    public void release() {
        super.release();
        editView = null;
    }
}
