package com.nhn.webkit;

/**
 * A web view's history: its entries and the index of the current one.
 */
public interface WebBackForwardList {

    WebHistoryItem getCurrentItem();

    int getCurrentIndex();

    WebHistoryItem getItemAtIndex(int index);

    int getSize();
}
