/*
 * Queues integer events, with an optional argument object and delay, as Messages on a Handler tied
 * to the main looper, so they are handled on the main thread. Each sendEvent overload fills in
 * defaults (no argument, zero delay) and ends in the three-argument form. cancel marks the sender
 * dead and clears every pending message, after which isAlive reports false.
 */
package com.naver.voicewriter.component.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nhn.android.login.logger.Logger;

public class EventSender<T> {
    private static final String TAG = EventSender.class.getSimpleName();
    final EventListener listener;
    private boolean alive = true;
    /**
     * Bound to the main looper, so every event is handled on the main thread whichever thread
     * calls sendEvent; the handler is given this sender.
     */
    private final Handler handler = new EventHandler(this, Looper.getMainLooper());

    public EventSender(EventListener listener) {
        this.listener = listener;
    }

    /**
     * False once cancel() was called: the owner has finished and takes no more results.
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * Clears every pending message, so delayed events not yet handled are dropped; nothing sets
     * alive back to true.
     */
    public void cancel() {
        alive = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void sendEvent(int eventId) {
        Logger.error(TAG, "sendEvent(1) >>> " + eventId);
        sendEvent(eventId, 0);
    }

    public void sendEvent(int eventId, long delayInMillis) {
        Logger.error(TAG, "sendEvent(2) >>> event : " + eventId);
        Logger.error(TAG, "sendEvent(2) >>> delayMillis : " + delayInMillis);
        sendEvent(eventId, null, delayInMillis);
    }

    public void sendEvent(int eventId, Object eventArg, long delayInMillis) {
        Logger.error(TAG, "sendEvent >>> event : " + eventId);
        Logger.error(TAG, "sendEvent >>> object : " + eventArg);
        Logger.error(TAG, "sendEvent >>> delayMillis : " + delayInMillis);
        if (handler == null) {
            throw new IllegalStateException("handler is cleared");
        }
        // what 1: event without argument, what 2: event with an argument object
        if (eventArg == null) {
            // The event id rides in arg1 and arg2 is unused; with a zero delay the message is
            // still queued, not handled inline.
            Message message = Message.obtain(handler, 1, eventId, 0);
            handler.sendMessageDelayed(message, delayInMillis);
        } else {
            Message message = Message.obtain(handler, 2, eventId, 0, eventArg);
            handler.sendMessageDelayed(message, delayInMillis);
        }
    }
}
