package com.naver.voicewriter.component;

/**
 * Events of the voice comment view that a state presenter registers for. The view keeps one
 * callback at a time; events a callback does not override are ignored.
 */
public abstract class UiCallback {
    /**
     * The view has set itself up for a new state.
     */
    public void onViewInitialized() {
    }

    /**
     * A language was picked from the list; text is its name.
     */
    public void onLanguageClick(String text) {
    }
}
