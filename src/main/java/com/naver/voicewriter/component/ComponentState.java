/*
 * States used as keys for one presenter per stage of the flow.
 */
package com.naver.voicewriter.component;

enum ComponentState {
    PREPARING,
    READY,
    RECORDING,
    PROCESSING,
    AUDIO_CONTROLLING,
    REGISTERING
}
