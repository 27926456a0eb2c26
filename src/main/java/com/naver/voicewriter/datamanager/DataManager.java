package com.naver.voicewriter.datamanager;

import com.naver.voicewriter.component.BaseResponseCallback;
import com.naver.voicewriter.component.ErrorInfo;
import com.naver.voicewriter.component.ErrorType;

/**
 * Requests to the voice comment service: registering a text and synthesizing speech for it, for
 * the current data type. No such service can be reached from this app build, so every request
 * ends with a SERVICE_UNAVAILABLE error.
 */
public final class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    private int type = 0;
    private String typeString;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public int getType() {
        return type;
    }

    /**
     * Switches the data type and its language string for the next requests.
     */
    public void requestChangeType(int type, String typeString) {
        this.type = type;
        this.typeString = typeString;
    }

    public void request(BaseResponseCallback callback, String text, String apiKey) {
        callback.onError(new ErrorInfo(ErrorType.SERVICE_UNAVAILABLE, type, typeString));
    }

    public void requestSynthesize(BaseResponseCallback callback, String text, String speaker, short speed) {
        callback.onError(new ErrorInfo(ErrorType.SERVICE_UNAVAILABLE, type, typeString));
    }
}
