package com.naver.voicewriter.nspeech;

/**
 * Recording-session contract. In SpeechRecognizerWrapper, setLanguage and setTimeoutSeconds take
 * effect at the next start.
 */
public interface SpeechRecognizerInterface {
    void release();

    void setTimeoutSeconds(int timeoutSeconds);

    void setLanguage(RecognitionLanguage language);

    /**
     * By RecognitionLanguage constant name, e.g. "ENGLISH".
     */
    void setLanguage(String language);

    /**
     * The service's type string for a language name, e.g. "ko" for "KOREAN".
     */
    String getTypeString(String language);

    void start(String clientId, RecognitionCallback callback, QuestionDraft questionDraft) throws SpeechRecognitionError;

    /**
     * Starts a run in the named language. Partial results, the end of speech and errors go to
     * progressCallback; the final result goes to resultCallback.
     */
    void start(String language, RecognitionCallback progressCallback, RecognitionCallback resultCallback) throws SpeechRecognitionError;

    void stop();

    RecognitionLanguage getLanguage();

    void cancel();

    void clearListener();
}
