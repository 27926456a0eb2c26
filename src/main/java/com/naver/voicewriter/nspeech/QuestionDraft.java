package com.naver.voicewriter.nspeech;

/**
 * The question being recorded; it keeps how long recognition has run.
 */
public class QuestionDraft {
    private long recognitionTimeElapsed;

    public void setRecognitionTimeElapsed(long millis) {
        recognitionTimeElapsed = millis;
    }
}
