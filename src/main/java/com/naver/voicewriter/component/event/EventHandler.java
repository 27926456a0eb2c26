package com.naver.voicewriter.component.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the messages queued by an EventSender to its listener: the event id is in arg1, and a
 * message with what 2 carries the argument object.
 */
class EventHandler extends Handler {
    private final EventSender sender;

    EventHandler(EventSender sender, Looper looper) {
        super(looper);
        this.sender = sender;
    }

    @Override
    public void handleMessage(Message msg) {
        if (sender.listener == null) {
            return;
        }
        sender.listener.onEvent(msg.arg1, msg.what == 2 ? msg.obj : null);
    }
}
