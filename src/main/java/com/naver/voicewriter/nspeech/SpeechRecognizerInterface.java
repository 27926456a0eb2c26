package com.naver.voicewriter.nspeech;

/**
 * Recording-session contract. In SpeechRecognizerWrapper, setLanguage and setTimeoutSeconds take
 * effect at the next start.
 */
public interface SpeechRecognizerInterface {
    void release();

    void setTimeoutSeconds(int timeoutSeconds);

    void setLanguage(RecognitionLanguage language);

    void start(String clientId, RecognitionCallback callback, QuestionDraft questionDraft) throws SpeechRecognitionError;

    void stop();

    RecognitionLanguage getLanguage();

    void cancel();

    void clearListener();
}
