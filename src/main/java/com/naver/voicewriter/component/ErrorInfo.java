package com.naver.voicewriter.component;

/**
 * One reported failure: its type, the raw code and a detail text (may be empty).
 */
public class ErrorInfo {
    private final ErrorType type;
    private final int code;
    private final String detail;

    public ErrorInfo(ErrorType type, int code, String detail) {
        this.type = type;
        this.code = code;
        this.detail = detail;
    }

    public ErrorType getType() {
        return type;
    }

    /**
     * "(code) detail", shown after the type's message.
     */
    public String getDetail() {
        return "(" + code + ")" + (detail == null || detail.length() == 0 ? "" : " " + detail);
    }
}
