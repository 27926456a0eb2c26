package com.naver.voicewriter.ui.specific;

/**
 * Listener for UiLanguages: only a language row's tap (onClickLanguage) matters.
 */
public abstract class SimpleLanguageSelectListener implements Listener {
    @Override
    public void onControllerStartClick() {
    }

    @Override
    public void onControllerStopClick() {
    }
}
