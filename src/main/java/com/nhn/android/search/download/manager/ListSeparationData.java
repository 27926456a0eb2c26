/*
 * A checkable list entry that marks a date group of last week, last month or long ago. Its group
 * type is fixed at construction, and its checked state lives in the inherited checked field.
 */
package com.nhn.android.search.download.manager;

public class ListSeparationData extends CheckableItem {

    public enum SeparationType {
        LAST_WEEK, LAST_MONTH, LONG_AGO,
    };

    private final SeparationType separationType;

    public ListSeparationData(SeparationType separationType, boolean isChecked) {
        this.checked = isChecked;
        this.separationType = separationType;
    }

    public SeparationType getSeparationType() {
        return separationType;
    }

}
