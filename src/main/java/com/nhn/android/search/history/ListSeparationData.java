package com.nhn.android.search.history;

/**
 * A date separator row in the grouped history list.
 */
public class ListSeparationData extends HistoryItem {

    public enum SeparationType {
        TODAY, YESTERDAY, LAST_WEEK, LAST_TWOWEEK
    }

    private SeparationType type;

    public ListSeparationData(SeparationType type, boolean checked) {
        this.type = type;
        this.selected = checked;
    }

    public SeparationType getType() {
        return type;
    }
}
