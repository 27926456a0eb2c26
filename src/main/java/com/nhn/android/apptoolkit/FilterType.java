package com.nhn.android.apptoolkit;

/**
 * Says which rule of JSONListParser produced a callback: a named node anywhere in the document
 * (JNodeFilter) or a value of an item under the root path (RootJPathFilter).
 */
public enum FilterType {
    JNodeFilter,
    RootJPathFilter
}
