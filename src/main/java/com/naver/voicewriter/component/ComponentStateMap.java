/*
 * Keeps one presenter per state and remembers which state is current, so callers can fetch either
 * the active presenter or the typed presenter for a given stage. Each typed getter casts what is
 * stored under its state. A state registered with a presenter of another class makes its getter
 * throw ClassCastException, and an unregistered state yields null.
 */
package com.naver.voicewriter.component;

import com.naver.voicewriter.component.event.BasePresenter;

import java.util.HashMap;
import java.util.Map;

class ComponentStateMap {

    private final Map<ComponentState, BasePresenter> componentMap = new HashMap<>();
    private ComponentState currentState;

    ReadyComponent getReady() {
        return (ReadyComponent) componentMap.get(ComponentState.READY);
    }

    RecognitionPresenter getPreparing() {
        return (RecognitionPresenter) componentMap.get(ComponentState.PREPARING);
    }

    RecordingComponent getRecording() {
        return (RecordingComponent) componentMap.get(ComponentState.RECORDING);
    }

    RegisteringComponent getRegistering() {
        return (RegisteringComponent) componentMap.get(ComponentState.REGISTERING);
    }

    ProcessingComponent getProcessing() {
        return (ProcessingComponent) componentMap.get(ComponentState.PROCESSING);
    }

    AudioPlaybackPresenter getAudioControlling() {
        return (AudioPlaybackPresenter) componentMap.get(ComponentState.AUDIO_CONTROLLING);
    }

    /**
     * Returns null when no state has been set yet, or when the current state has no presenter
     * registered.
     */
    BasePresenter getCurrentComponent() {
        return currentState == null ? null : componentMap.get(currentState);
    }

    void setCurrentState(final ComponentState state) {
        currentState = state;
    }

    void putComponent(final ComponentState state, final BasePresenter presenter) {
        componentMap.put(state, presenter);
    }

    /**
     * Removes only the presenters and leaves currentState as it is, so getCurrentComponent returns
     * null until presenters are put again.
     */
    void clear() {
        componentMap.clear();
    }
}
