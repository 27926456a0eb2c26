/*
 * Wraps a JSONDataConnectorListener: onResult becomes an AppEvent through post, and dispatch casts
 * the event's param back to the connector for the real listener.
 */
package com.nhn.android.apptoolkit;

/**
 * Passes a connector's result to the registered listener on the UI thread.
 */
class JSONDataConnectorListenerImpl extends AppCoreRunnable implements JSONDataConnectorListener {
    JSONDataConnectorListener mRealHandler;

    JSONDataConnectorListenerImpl(AppCoreService service, JSONDataConnectorListener handler) {
        super(service);
        mRealHandler = handler;
    }

    @Override
    public void onResult(int retCode, HttpJsonDataConnector connector) {
        post(retCode, connector);
    }

    @Override
    void dispatch(AppEvent event) {
        // A null handler drops the result quietly.
        if (mRealHandler != null) {
            mRealHandler.onResult(event.mResult, (HttpJsonDataConnector) event.mParam);
        }
    }
}
