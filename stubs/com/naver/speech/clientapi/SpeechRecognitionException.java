// Stand-in for the speech recognition SDK (not served here): the checked error of its recognizer.
package com.naver.speech.clientapi;

public class SpeechRecognitionException extends Exception {
    public SpeechRecognitionException(String message) {
        super(message);
    }
}
