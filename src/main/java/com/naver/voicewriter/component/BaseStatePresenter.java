package com.naver.voicewriter.component;

import android.media.MediaPlayer;

import com.naver.voicewriter.component.event.BasePresenter;
import com.naver.voicewriter.component.event.EventSender;

/**
 * A state presenter that reports through an event sender and shows its messages through
 * DialogManager.
 */
abstract class BaseStatePresenter implements BasePresenter {
    private final EventSender<Integer> eventSender;

    BaseStatePresenter(final EventSender<Integer> eventSender) {
        this.eventSender = eventSender;
    }

    EventSender<Integer> getEventSender() {
        return eventSender;
    }

    /**
     * Plays the audio at audioSource (a file path or URL) and sends eventId when it ends or fails.
     * A null source sends the event at once.
     */
    void playAudioThenEvent(final String audioSource, final int eventId) {
        if (audioSource == null) {
            eventSender.sendEvent(eventId);
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                eventSender.sendEvent(eventId);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                eventSender.sendEvent(eventId);
                return true;
            }
        });
        try {
            player.setDataSource(audioSource);
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            eventSender.sendEvent(eventId);
        }
    }

    /**
     * Shown only while DialogManager holds an activity.
     */
    void showMessageResource(final int messageResId) {
        DialogManager dialogManager = DialogManager.getInstance();
        if (dialogManager.hasActivity()) {
            dialogManager.showMessage(dialogManager.getString(messageResId), null);
        }
    }

    void showMessageFromErrorInfo(final ErrorInfo errorInfo) {
        DialogManager dialogManager = DialogManager.getInstance();
        if (dialogManager.hasActivity()) {
            dialogManager.showMessage(dialogManager.getString(errorInfo.getType().getMessageResId())
                    + " " + errorInfo.getDetail(), null);
        }
    }
}
