package com.naver.voicewriter.component;

/**
 * Answer of DataManager's requests: the response text, the final text, or an error.
 */
public abstract class BaseResponseCallback {
    public void onEndResponse(String text) {
    }

    public void onFinish(String text) {
    }

    public void onError(ErrorInfo errorInfo) {
    }
}
