/*
 * Adds a selection flag to an INPUTTED history entry; the history list toggles it and the adapter
 * shows it as a checkbox.
 */
package com.nhn.android.search.ui.control.urlinput;

public class HistoryItem extends URLInputSuggestListItem {
    private boolean selected = false;

    public HistoryItem(String title, String url, long createdDate) {
        super(URLInputSuggestListItem.Type.INPUTTED, title, url, createdDate);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
