/*
 * Error carrying a code and message for recognizer failures; its protected constructors limit
 * creation to this package and subclasses.
 */
package com.naver.voicewriter.nspeech;

import com.naver.voicewriter.common.CodeMessageException;

public class SpeechRecognitionError extends CodeMessageException {

    protected SpeechRecognitionError(int code, String message) {
        super(code, message);
    }

    protected SpeechRecognitionError(String code, String message) {
        super(code, message);
    }
}
