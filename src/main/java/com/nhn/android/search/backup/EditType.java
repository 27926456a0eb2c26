package com.nhn.android.search.backup;

/**
 * Whether a backed-up My panel entry was added or deleted.
 */
public enum EditType {
    ADD, DELETE
}
