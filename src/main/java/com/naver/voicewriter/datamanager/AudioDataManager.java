package com.naver.voicewriter.datamanager;

import com.naver.voicewriter.component.BaseProcessingCallback;
import com.naver.voicewriter.component.ErrorInfo;
import com.naver.voicewriter.component.ErrorType;

/**
 * Sends recorded audio to the voice comment service for processing. No such service can be reached
 * from this app build, so every run ends with a SERVICE_UNAVAILABLE error.
 */
public final class AudioDataManager {
    private static final AudioDataManager INSTANCE = new AudioDataManager();

    private AudioDataManager() {
    }

    public static AudioDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Processes the audio named by input, recorded at sampleRate Hz.
     */
    public void start(BaseProcessingCallback callback, String input, int sampleRate, boolean compressed) {
        callback.onError(new ErrorInfo(ErrorType.SERVICE_UNAVAILABLE, 0, input));
    }
}
