package com.nhn.android.search.lab.feature.mysection;

/**
 * Listener of the add popup. Adding needs no step before the panel is built, so onAddStarted does
 * nothing here.
 */
abstract class MySectionRequestListener implements MyPanelFilter.PanelFilterListener {

    @Override
    public void onAddStarted() {
    }

    public abstract void onRequestError(Throwable throwable);

    public abstract void onCountExceeded(String message);

    public abstract void onAlert(String message);

    public abstract void onComplete();
}
