package com.naver.voicewriter.component.event;

/**
 * One state of the voice comment screen: set up, do the work, end normally, or be interrupted.
 */
public interface BasePresenter {
    void onInit();

    void onWork();

    void onFinish();

    void onInterrupted();
}
