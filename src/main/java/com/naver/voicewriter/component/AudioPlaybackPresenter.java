package com.naver.voicewriter.component;

import com.naver.voicewriter.component.event.BasePresenter;

/**
 * The presenter of the audio controlling state (ComponentState.AUDIO_CONTROLLING).
 */
interface AudioPlaybackPresenter extends BasePresenter {
}
