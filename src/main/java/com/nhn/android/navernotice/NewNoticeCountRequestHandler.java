package com.nhn.android.navernotice;

/**
 * Told how many notices are new since the notice list was last opened.
 */
public interface NewNoticeCountRequestHandler {
    void onNewNoticeCount(int count);
}
