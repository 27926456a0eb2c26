package com.nhn.android.search.lab.feature.volume;

import android.app.Instrumentation;

/**
 * Sends a key again with the handler's consumed flag set, so that the handler passes it on.
 */
abstract class KeyResendTask implements Runnable {
    private final VolumeKeyHandler handler;
    private final int keyCode;

    KeyResendTask(VolumeKeyHandler handler, int keyCode) {
        this.handler = handler;
        this.keyCode = keyCode;
    }

    @Override
    public void run() {
        handler.consumed = true;
        try {
            new Instrumentation().sendKeyDownUpSync(keyCode);
        } catch (Throwable t) {
            // no window of this app took the key
            handler.consumed = false;
        }
    }
}
