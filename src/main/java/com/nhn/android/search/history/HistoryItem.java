/*
 * Base row type for the history list, holding a title that subclasses may override.
 */
package com.nhn.android.search.history;

public class HistoryItem {

    protected String title;
    protected boolean selected;

    public String getTitle() {
        return title;
    }
}
