package com.nhn.android.apptoolkit;

/**
 * Receives the items of a ListConnection as data objects instead of DbRows: getDataObject makes
 * the object for each item, onData gets it filled, onResult gets the final code on the UI thread.
 */
public interface DataObjectWriter<T> {
    T getDataObject(ListConnection connection);

    void onData(Object data, ListConnection connection);

    void onResult(int resultCode, ListConnection connection);
}
