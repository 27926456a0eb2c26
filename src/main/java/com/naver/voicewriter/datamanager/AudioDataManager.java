package com.naver.voicewriter.datamanager;

import com.naver.voicewriter.component.BaseProcessingCallback;
import com.naver.voicewriter.component.ErrorInfo;

import java.net.URLEncoder;

/**
 * Processes a recording's recognized text with the voice comment service: the service makes the
 * comment's audio from it, which is kept in a file of the app's cache (DataManager.synthesize).
 */
public final class AudioDataManager {
    private static final AudioDataManager INSTANCE = new AudioDataManager();

    private AudioDataManager() {
    }

    public static AudioDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Processes input, the recognized text, into audio at sampleRate Hz: onProcess shows the text
     * while it runs, onEndProcess gets the audio file's path, on the main thread.
     */
    public void start(final BaseProcessingCallback callback, final String input, final int sampleRate, final boolean compressed) {
        callback.onProcess(input);
        DataManager.inBackground(new DataManager.Work() {
            @Override
            String run() throws Exception {
                return DataManager.synthesize("text=" + URLEncoder.encode(input, "UTF-8") + "&sampleRate=" + sampleRate
                        + "&compressed=" + compressed);
            }

            @Override
            void answer(String file) {
                callback.onEndProcess(file);
            }

            @Override
            void fail(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }
}
