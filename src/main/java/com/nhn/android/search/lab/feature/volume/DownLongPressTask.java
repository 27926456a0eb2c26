package com.nhn.android.search.lab.feature.volume;

import android.view.KeyEvent;

/**
 * Hands a volume-down press that the handler swallowed back to the system: marks the key
 * consumed, so the handler lets the re-sent press through, and sends it again. Runs on its own
 * thread, since a key cannot be sent synchronously from the main thread.
 */
class DownLongPressTask extends KeyResendTask {
    DownLongPressTask(VolumeKeyHandler handler) {
        super(handler, KeyEvent.KEYCODE_VOLUME_DOWN);
    }
}
