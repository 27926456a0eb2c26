package com.nhn.android.apptoolkit;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the handler wrappers that AppCoreService registers: sendEvent hands an event to the UI
 * thread, where dispatch passes it on to the real handler.
 */
abstract class AppCoreRunnable {
    static final Handler sUIHandler = new Handler(Looper.getMainLooper());
    final AppCoreService mService;

    AppCoreRunnable(AppCoreService service) {
        mService = service;
    }

    public void sendEvent(final AppEvent event) {
        sUIHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    /**
     * Queues the event on the kernel when it runs, else sends it straight to the UI thread.
     */
    void post(int result, Object param) {
        AppEvent event = new AppEvent(mService.mEventConn, this, result, param);
        if (mService.sendEvent(event) < 0) {
            sendEvent(event);
        }
    }

    abstract void dispatch(AppEvent event);
}
