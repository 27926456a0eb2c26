package com.naver.voicewriter.common;

/**
 * A failure with a code next to its message.
 */
public class CodeMessageException extends Exception {
    private final String code;

    public CodeMessageException(int code, String message) {
        this(String.valueOf(code), message);
    }

    public CodeMessageException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
