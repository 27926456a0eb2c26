/*
 * Wraps a ListDownloaderHandler: both of its callbacks go through post as AppEvents, and dispatch
 * splits them again by the event's result value.
 */
package com.nhn.android.apptoolkit;

import com.nhn.android.apptoolkit.ListDownloader.ListDownloadItem;

/**
 * Passes a downloader's item events to the registered handler on the UI thread.
 */
class ListDownloaderHandlerImpl extends AppCoreRunnable implements ListDownloaderHandler {
    /**
     * Sentinel in the result slot that makes dispatch call onNewItem; any other value goes to
     * onResult as the error code.
     */
    static final int EVENT_NEW_ITEM = Integer.MIN_VALUE;
    ListDownloaderHandler mRealHandler;

    ListDownloaderHandlerImpl(AppCoreService service, ListDownloaderHandler handler) {
        super(service);
        mRealHandler = handler;
    }

    @Override
    public void onNewItem(ListDownloadItem item) {
        post(EVENT_NEW_ITEM, item);
    }

    @Override
    public void onResult(int nErrorCode, ListDownloadItem item) {
        post(nErrorCode, item);
    }

    @Override
    void dispatch(AppEvent event) {
        if (mRealHandler == null) {
            return;
        }
        if (event.mResult == EVENT_NEW_ITEM) {
            mRealHandler.onNewItem((ListDownloadItem) event.mParam);
        } else {
            mRealHandler.onResult(event.mResult, (ListDownloadItem) event.mParam);
        }
    }
}
