package com.nhn.android.search.lab.feature.volume;

import android.view.KeyEvent;

/**
 * Hands a volume-up press that the handler swallowed back to the system, like DownLongPressTask.
 */
class UpLongPressTask extends KeyResendTask {
    UpLongPressTask(VolumeKeyHandler handler) {
        super(handler, KeyEvent.KEYCODE_VOLUME_UP);
    }
}
