/*
 * Receives an event id plus an optional argument; EventSender is built around one.
 */
package com.naver.voicewriter.component.event;

public interface EventListener {
    void onEvent(int eventId, Object arg);
}
