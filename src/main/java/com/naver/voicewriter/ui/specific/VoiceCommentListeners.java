package com.naver.voicewriter.ui.specific;

import android.view.View;

import com.naver.voicewriter.nspeech.RecognitionLanguage;

/**
 * What UiVoiceComment tells the screen's host in each state. Every state listener takes all user
 * actions; the view calls the ones its state offers.
 */
public final class VoiceCommentListeners {
    private VoiceCommentListeners() {
    }

    public interface UserActionListener {
        /**
         * A button shared by several actions (cancel, reset, confirm, controller, mic) was tapped;
         * view tells which.
         */
        void onTouchAndCallMethod(View view);

        void onPlayAudioData();

        void onStopAudioData();

        void onCancelButton();

        void onTouchReady();

        void onTouchRecording();

        void onTouchOuter();
    }

    public interface AudioControlListener extends UserActionListener {
    }

    public interface PreparingListener extends UserActionListener {
    }

    public interface ProcessingListener extends UserActionListener {
    }

    public interface ReadyListener extends UserActionListener {
    }

    public interface RecordingListener extends UserActionListener {
    }

    public interface StoppingListener extends UserActionListener {
    }

    public interface LanguageSelectListener {
        void onClickChangeLanguage(RecognitionLanguage language);

        void onCancelChangeLanguage();
    }
}
