package com.naver.voicewriter.component;

import com.naver.speech.clientapi.SpeechRecognizer;
import com.nhn.android.search.R;

/**
 * Kinds of failure the voice comment screen reports, each with the message shown for it.
 */
public enum ErrorType {
    RECOGNIZER_UNAVAILABLE(SpeechRecognizer.ERROR_NO_RECOGNIZER, R.string.msg_error_recognizer_unavailable),
    SERVICE_UNAVAILABLE(-2, R.string.msg_error_service_unavailable),
    UNKNOWN(-1, R.string.msg_error_unknown);

    private final int errorCode;
    private final int messageResId;

    ErrorType(int errorCode, int messageResId) {
        this.errorCode = errorCode;
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }

    /**
     * The type of a recognizer error code; codes without a type of their own are UNKNOWN.
     */
    public static ErrorType getByErrorCode(int errorCode) {
        for (ErrorType type : values()) {
            if (type.errorCode == errorCode) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
