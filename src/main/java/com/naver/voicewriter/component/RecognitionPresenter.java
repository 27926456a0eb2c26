package com.naver.voicewriter.component;

import com.naver.voicewriter.component.event.BasePresenter;

/**
 * The presenter of the preparing state (ComponentState.PREPARING).
 */
interface RecognitionPresenter extends BasePresenter {
}
