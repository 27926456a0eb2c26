package com.naver.voicewriter.component;

/**
 * Processing callback of the recognition path (API 21 and up).
 */
public abstract class BaseRecognitionCallback extends BaseProcessingCallback {
}
