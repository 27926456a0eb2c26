package com.naver.voicewriter.component;

/**
 * Progress of AudioDataManager's processing of recorded audio: texts while it runs, the text at
 * its end, the final text, or an error.
 */
public abstract class BaseProcessingCallback {
    public void onProcess(String text) {
    }

    public void onEndProcess(String text) {
    }

    public void onFinish(String text) {
    }

    public void onError(ErrorInfo errorInfo) {
    }
}
