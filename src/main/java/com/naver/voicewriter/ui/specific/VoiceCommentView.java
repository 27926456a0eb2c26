package com.naver.voicewriter.ui.specific;

import com.naver.voicewriter.component.UiCallback;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.AudioControlListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.LanguageSelectListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.PreparingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.ProcessingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.ReadyListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.RecordingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.StoppingListener;

/**
 * Callers must keep their own reference to every listener they pass. UiVoiceComment stores them
 * only in WeakReferences, so a listener with no other reference stops getting events.
 */
public interface VoiceCommentView {
   void showRegistering();

   void updateAudioControlling(AudioControlListener audioControlListener);

   void updatePreparing(PreparingListener preparingListener);

   void setProcessing(ProcessingListener processingListener);

   void updateReady(ReadyListener readyListener);

   void updateRecording(RecordingListener recordingListener);

   /**
    * Shown over the current state. It does not replace the listener given to the update methods.
    */
   void showSelectingLanguage(LanguageSelectListener languageSelectListener);

   void updateStopping(StoppingListener stoppingListener);

   void showStatusText(String s);

   void hideSelectingLanguage();

   void showRecorded();

   void showPlaying();

   /**
    * The view keeps one callback; registering replaces the one before. It is told each time the
    * view has set up a state, and of a language picked from the list.
    */
   void registerCallback(UiCallback callback);

   /**
    * Clears the callback only if it is the one registered.
    */
   void unregisterCallback(UiCallback callback);

   String getString(int resId);

   void hideStatusLayout();

   void hideResultLayout();

   void playRecordingAnimation();

   void stopRecordingAnimation();

   void showRecordingText(String text);

   void showProcessText(String text);

   void invalidate();
}
