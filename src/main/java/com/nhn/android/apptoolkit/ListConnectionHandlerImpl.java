/*
 * Wraps a ListConnectionHandler: results go through post as AppEvents and reach the real handler
 * from dispatch, while progress is passed straight through.
 */
package com.nhn.android.apptoolkit;

/**
 * Passes a list connection's result to the registered handler on the UI thread.
 */
class ListConnectionHandlerImpl extends AppCoreRunnable implements ListConnectionHandler {
    ListConnectionHandler mRealHandler;

    ListConnectionHandlerImpl(AppCoreService service, ListConnectionHandler handler) {
        super(service);
        mRealHandler = handler;
    }

    @Override
    public void onResult(int errCode, ListConnection conn) {
        post(errCode, conn);
    }

    @Override
    public void onProgress(int progress, Object param) {
        if (mRealHandler != null) {
            mRealHandler.onProgress(progress, param);
        }
    }

    @Override
    void dispatch(AppEvent event) {
        if (mRealHandler != null) {
            mRealHandler.onResult(event.mResult, (ListConnection) event.mParam);
        }
    }
}
